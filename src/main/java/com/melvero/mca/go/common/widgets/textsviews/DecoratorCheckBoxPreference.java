/*
 * Colours the title of a settings checkbox with the app's accent colour each time the row's view
 * is bound.
 */
package com.melvero.mca.go.common.widgets.textsviews;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.view.View;
import android.widget.TextView;

import cl.movistarplay.R;

/**
 * Casilla de las preferencias con los colores de DecoratorPreference.
 */
public class DecoratorCheckBoxPreference extends CheckBoxPreference {

  public DecoratorCheckBoxPreference(Context context) {
    super(context);
  }

  @Override
  protected void onBindView(View view) {
    super.onBindView(view);

    // If the row's layout has no android.R.id.title view, the default title colour stays.
    TextView titleView = (TextView) view.findViewById(android.R.id.title);
    if (titleView != null) {
      titleView.setTextColor(getContext().getResources().getColor(R.color.accent));
    }
  }
}
