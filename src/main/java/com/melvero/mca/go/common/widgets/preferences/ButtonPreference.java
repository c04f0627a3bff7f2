/*
 * Preference row with a button whose label, height and enabled state are set by this class. Clicks
 * reach clickListener only while the button is enabled.
 */
package com.melvero.mca.go.common.widgets.preferences;

import android.content.Context;
import android.content.res.Resources;
import android.preference.Preference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;

import cl.movistarplay.R;

public class ButtonPreference extends Preference {

    private boolean buttonEnabled = false;
    public int labelResId = -1;
    public ButtonClickListener clickListener;

    public interface ButtonClickListener {
    	
    	public void onButtonClick();
    }

	public ButtonPreference(Context context)
	{
		super(context);        
		this.setWidgetLayoutResource(R.layout.pref_button);
	}

	@Override
	protected View onCreateView(ViewGroup parent)
	{
		Resources b_res = getContext().getResources();
		
		View b_layout = super.onCreateView(parent);
		// Fixes the row height to the row_button_pref_height dimension at full width.
		b_layout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, b_res.getDimensionPixelSize(R.dimen.row_button_pref_height)));
		
		return b_layout;
	}

	@Override
	protected void onBindView(View view)
	{
		super.onBindView(view);

		Button b_button = (Button) view.findViewById(R.id.pref_button);

		String b_label = null;
		
		// The label is uppercased; with labelResId left at -1, the layout's own text stays.
		if (labelResId != -1) b_label = getContext().getString(labelResId).toUpperCase();
		
		if (b_label != null) b_button.setText(b_label);
		
		b_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// buttonEnabled is read at click time, so disabling takes effect even before the
				// view is rebound.
				if (clickListener != null && buttonEnabled)
					clickListener.onButtonClick();
			}
		});
		
		b_button.setEnabled(buttonEnabled);
	}

	public final void setButtonEnabled(boolean p_enable) {
		this.buttonEnabled = p_enable;
		// notifyChanged makes the list rebind the row, which applies the new state in onBindView.
		notifyChanged();
	}
}
