/*
 * Maps layout attributes and font styles to the bundled Open Sans typefaces, and computes the
 * width used for floating views. getFont reads the android:fontFamily resource id from an
 * AttributeSet and passes the matching FontStyle to getTypeface. getTypeface loads each typeface
 * once through ResourcesCompat and keeps it in a static field for all later calls. The cache is
 * shared process-wide, so the Context passed on the first request for a style is the one used to
 * load it.
 */
package com.melvero.mca.go.common.util;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.core.content.res.ResourcesCompat;

import cl.movistarplay.R;

import com.melvero.mca.go.common.widgets.fonts.FontStyle;

public class FontUtils
{
    private static final String TAG = "n";
    /**
     * Lazily filled caches, one per FontStyle; each stays null until that style is first
     * requested.
     */
    private static Typeface lightTypeface;
    private static Typeface extraBoldTypeface;
    private static Typeface regularTypeface;
    private static Typeface semiBoldTypeface;
    private static Typeface italicTypeface;


    /**
     * Returns null when attributes is null. It also returns null when reading or loading throws,
     * since the exception only becomes a message that is discarded.
     */
    public static Typeface getFont(final Context context, final AttributeSet attributes)
    { Typeface typeface = null;

        try
        { if (attributes != null)
          { String fontStyle = "fontFamily";
              String namespace = "http://schemas.android.com/apk/res/android";
              // An attribute that is missing or is not a resource reference yields the light font
              // id, so it resolves to the light typeface.
              Integer key = attributes.getAttributeResourceValue(namespace, fontStyle, R.font.opensans_light);
              // The boxed key is unboxed here. Any id not listed, such as a system font, also
              // lands on the light case.
              switch (key)
              { case R.font.opensans_italic:
                    typeface = getTypeface(context, FontStyle.ITALIC);
                    break;
                  case R.font.opensans_regular:
                      typeface = getTypeface(context, FontStyle.REGULAR);
                      break;
                  case R.font.opensans_semibold:
                      typeface = getTypeface(context, FontStyle.SEMI_BOLD);
                      break;
                  case R.font.opensans_extrabold:
                      typeface = getTypeface(context, FontStyle.EXTRA_BOLD);
                      break;
                  case R.font.opensans_light:
                  default:
                      typeface = getTypeface(context, FontStyle.LIGHT);
                      break; } } }
        catch (Exception ex)
        { String logMsg = "getFont: " + ex.getMessage(); }

        return typeface; }


    /**
     * The first call for a style loads the font; later calls return the cached instance whatever
     * Context is given. A null style would throw at the switch.
     */
    public static Typeface getTypeface(final Context context, final FontStyle style)
    { Typeface tf = null;
        switch (style)
        { case ITALIC:
              if (italicTypeface == null)
              { int fontId = R.font.opensans_italic;
                italicTypeface = ResourcesCompat.getFont(context, fontId); }
              tf = italicTypeface;
              break;
          case REGULAR:
              if (regularTypeface == null)
              { int fontId = R.font.opensans_regular;
                  regularTypeface = ResourcesCompat.getFont(context, fontId); }
              tf = regularTypeface;
              break;
          case SEMI_BOLD:
              if (semiBoldTypeface == null)
              { int fontId = R.font.opensans_semibold;
                  semiBoldTypeface = ResourcesCompat.getFont(context, fontId); }
              tf = semiBoldTypeface;
              break;
          case EXTRA_BOLD:
              if (extraBoldTypeface == null)
              { int fontId = R.font.opensans_extrabold;
                  extraBoldTypeface = ResourcesCompat.getFont(context, fontId); }
              tf = extraBoldTypeface;
              break;
          // Unlisted styles fall through to the light typeface.
          case LIGHT:
          default:
              if (lightTypeface == null)
              { int fontId = R.font.opensans_light;
                  lightTypeface = ResourcesCompat.getFont(context, fontId); }
              tf = lightTypeface;
              break; }
        return tf; }


    /**
     * In portrait, returns the screen width scaled by the fraction resource and truncated: 1080 px
     * at 80% gives 864. In landscape, returns MATCH_PARENT, a layout constant rather than a pixel
     * width, so callers must treat it as such.
     */
    public static int getFloatingWidth(final Context context)
    { if (DeviceUtils.isPortrait(context))
      { return (int) (DeviceUtils.getScreenWidth(context)
                      * context.getResources().getFraction(R.fraction.percent_width_floating_portrait, 1, 1)); }
        else
        { return ViewGroup.LayoutParams.MATCH_PARENT; } }

}
