/*
 * A PreferenceCategory header that recolours its bound view. The title takes the category colour
 * and the summary takes the same summary colour used by DecoratorPreference, so summaries look
 * alike under headers and rows.
 */
package com.melvero.mca.go.common.widgets.textsviews;

import android.content.Context;
import android.preference.PreferenceCategory;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import cl.movistarplay.R;

/**
 * Vista especial para categorizar las preferencias
 */
public class DecoratorPreferenceCategory extends PreferenceCategory {
  
  //======================================================================================================
  // CONSTRUCTOR
  //======================================================================================================
  
  /**
   * Constructor
   */
  public DecoratorPreferenceCategory(Context context) {
    super(context);
  }
  
  public DecoratorPreferenceCategory(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
  
  public DecoratorPreferenceCategory(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  //======================================================================================================
  // OVERRIDES
  //======================================================================================================
  
  /**
   * Cambio de colores en títulos de categorías
   */
  @Override
  protected void onBindView(View view) {
    // The base binding runs first and sets the header text, so the colours applied afterwards take
    // precedence over the ones it set.
    super.onBindView(view);
    TextView titleView = (TextView) view.findViewById(android.R.id.title);
    // The colour is read before the null check, so a layout without a title still reads the
    // resource.
    int color = getContext().getResources().getColor(R.color.textcolor_pref_category);
    if (titleView != null)
      titleView.setTextColor(color);

    // A category layout may have no summary view, and then the lookup is null and the second
    // colour is never applied.
    TextView summaryView = (TextView) view.findViewById(android.R.id.summary);
    color = getContext().getResources().getColor(R.color.textcolor_pref_summary);
    if (summaryView != null)
      summaryView.setTextColor(color);
  }
}
