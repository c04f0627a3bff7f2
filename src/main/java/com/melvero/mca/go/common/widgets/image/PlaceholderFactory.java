/*
 * Builds text drawables on a transparent background to stand in for an unavailable image, choosing
 * text, size, color and typeface from the badge style. The two-argument form passes null text, so
 * each style falls back to its own default. Any style other than the two handled ones yields null,
 * so callers must check the result.
 */
package com.melvero.mca.go.common.widgets.image;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;

import cl.movistarplay.R;

import com.melvero.mca.go.common.util.FontUtils;
import com.melvero.mca.go.common.widgets.style.BadgeStyle;
import com.melvero.mca.go.common.widgets.fonts.FontStyle;
import com.melvero.mca.go.common.widgets.text.ShadedTextDrawable;

/**
 * Generates a placeholder drawable for a specific situation
 */
public final class PlaceholderFactory
{
	public static ShadedTextDrawable createPlaceholder( final BadgeStyle style, final Context context )
	{
		return createPlaceholder( style, context, null );
	}

	public static ShadedTextDrawable createPlaceholder( final BadgeStyle style, final Context context, final String textToSet )
	{
		// get dimensions / resources
		Resources res = context.getResources();
		Typeface typeFace = FontUtils.getTypeface(context, FontStyle.LIGHT);

		// set common props
        String text = textToSet != null ? textToSet.toUpperCase() : null;
        // Used as both the center and the edge color, so the radial background is fully
        // transparent and only the text shows.
        int color = res.getColor( R.color.transparent );
        
        // depending on situation, set specific props
        if (style == BadgeStyle.NO_COVER_EPG_UPCOMING)
        {
        	String localText = text != null ? text : res.getString( R.string.unavailable_image_two_lines );

        	int textSize = (int) res.getDimension( R.dimen.textsize_unavailable_image_cover_landscape );

        	int textColor = res.getColor( R.color.textcolor_unavailable_image_upcoming_cover );
        	
        	return new ShadedTextDrawable( localText, textSize, textColor, color, color, typeFace );
        }
        else if (style == BadgeStyle.NO_CHANNEL_IMAGE)
        {
        	String localText = text != null ? text : "";

        	int textSize = (int) res.getDimension( R.dimen.textsize_description_miniguide );
        	int textColor = res.getColor( R.color.textcolor_unavailable_image_channel );
        	// Replaces the light typeface chosen above, for this style only.
        	typeFace = FontUtils.getTypeface(context, FontStyle.EXTRA_BOLD);
        	
        	return new ShadedTextDrawable( localText, textSize, textColor, color, color, typeFace );
        }
		
		// return null if no situation is defined
		return null;
	}
}
