/*
 * A TextView for preference text. Every constructor runs applyAttributes after the superclass
 * constructor, which applies text or hint from the attributes and then fixes the size and the
 * summary text colour.
 */
package com.melvero.mca.go.common.widgets.textsviews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import cl.movistarplay.R;

import com.melvero.mca.go.common.util.TextViewHelper;

/**
 * Vista para el texto de preferencias
 */
public class DecoratorPreferenceTextView extends TextView {
  
  //======================================================================================================
  // CONSTRUCTOR
  //======================================================================================================
  
  /**
   * Constructor
   */
  public DecoratorPreferenceTextView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    // Runs after super has parsed the XML attributes, so the size and colour set here replace any
    // textSize or textColor given in the layout.
    applyAttributes(context, attrs);

  }
  
  public DecoratorPreferenceTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
    applyAttributes(context, attrs);
  }
  
  public DecoratorPreferenceTextView(Context context) {
    super(context);
    // Built from code there is no XML attribute set, so null is passed in its place.
    applyAttributes(context, null);
  }
  //======================================================================================================
  // PRIVATE METHODS
  //======================================================================================================
  
  @SuppressLint("ResourceType")
  private void applyAttributes(Context context, AttributeSet attrs) {
    TextViewHelper.INSTANCE.applyTextOrHint(this, attrs);
    // The dimension comes back already in pixels, so the pixel unit avoids scaling it twice.
    setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.textsize));
    // The colour is the summary colour that the preference row classes also use.
    setTextColor(context.getResources().getColor(R.color.textcolor_pref_summary));
  }
}
