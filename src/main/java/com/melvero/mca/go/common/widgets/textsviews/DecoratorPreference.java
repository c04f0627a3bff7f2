/*
 * A settings Preference that recolours its row after the platform binds it. The title takes the
 * accent colour and the summary takes the summary colour that DecoratorPreferenceTextView also
 * uses.
 */
package com.melvero.mca.go.common.widgets.textsviews;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import cl.movistarplay.R;

/**
 * Vista especial creada para las preferencias del sistema
 */
public class DecoratorPreference extends Preference {
  
  //======================================================================================================
  // CONSTRUCTOR
  //======================================================================================================
  
  /**
   * Constructor
   */
  public DecoratorPreference(Context context) {
    super(context);
  }
  
  public DecoratorPreference(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
  
  public DecoratorPreference(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }
  
  //======================================================================================================
  // OVERRIDES
  //======================================================================================================
  
  /**
   * Cambio de color en textos
   */
  @Override
  protected void onBindView(View view) {
    // The base binding runs first and fills in the title and summary text, so the colours set
    // afterwards replace any colours that binding applied.
    super.onBindView(view);
  
    // findViewById gives null when the row layout lacks this id, so each recolour is guarded and
    // is skipped for a missing view.
    TextView titleView = (TextView) view.findViewById(android.R.id.title);
    int color = getContext().getResources().getColor(R.color.accent);
    if (titleView != null) {
      titleView.setTextColor(color);
    }

    TextView summaryView = (TextView) view.findViewById(android.R.id.summary);
    // The colour variable is reused, so it now holds the summary colour, not the accent used for
    // the title.
    color = getContext().getResources().getColor(R.color.textcolor_pref_summary);
    if (summaryView != null) {
      summaryView.setTextColor(color);
    }
  }
}
