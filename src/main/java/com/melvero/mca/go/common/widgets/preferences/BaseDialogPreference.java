/*
 * Base for preferences that show an AlertDialog built from a stored title resource and message,
 * with buttons supplied by subclasses. Subclasses fill titleResId, message and the dialog layout
 * in initDialogContent, which each constructor calls. onPrepareDialogBuilder then copies those
 * values into the builder and asks addDialogButtons for the buttons. Callers open the dialog
 * through setValidState or showDialogNoAutofill, and toggle the positive button with
 * setPositiveEnabled while it is showing.
 */
package com.melvero.mca.go.common.widgets.preferences;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Build;
import android.preference.DialogPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import cl.movistarplay.R;

public abstract class BaseDialogPreference extends DialogPreference {
	/** Log tag */
	@SuppressWarnings("unused")
	private static final String TAG = "BaseDialogPreference";
	
	protected int titleResId = -1;
	protected String message = null;
	protected PreferenceManager preferenceManager;

    public BaseDialogPreference(Context context, AttributeSet attrs) {
    	super(context, attrs, 0);
    	// initDialogContent runs inside the superclass constructor, before a subclass's own field
    	// initializers and constructor body, so it must not read subclass fields.
    	initDialogContent();
    }

    public BaseDialogPreference(Context context, AttributeSet attrs, int defStyle) {
    	super(context, attrs, defStyle);
    	initDialogContent();
    }

    protected abstract void initDialogContent();

    /**
     * Does not call the superclass; it only records the id, which reaches the dialog when
     * onPrepareDialogBuilder passes it to the builder.
     */
    @Override
    public void setTitle(int resId) {
    	titleResId = resId;   
    }
        
    /**
     * @return the preferenceManager
     */
    @Override
    public PreferenceManager getPreferenceManager() {
        return preferenceManager;
    }

    /**
     * @param preferenceManager the preferenceManager to set
     */
    public void setPreferenceManager(PreferenceManager preferenceManager) {
        this.preferenceManager = preferenceManager;
    }

    /**
     * Stores the text for the next dialog and, when a dialog exists, also updates its message view
     * in place.
     */
    public final void setMessageResource(int resId) {
    	setMessageFromResource(resId);
        if (getDialog() != null) ((TextView)getDialog().findViewById(android.R.id.message)).setText(resId);
    }
	
    public final void setMessageFromResource(int resId) {
    	message = getContext().getString(resId);
    }
    
    public final void setMessage(String mensaje) {
    	message = mensaje;
    }
	
	/**
	 * Show the dialog and establish the positive button with the proper enable state and text color
	 * @param enabled whether the positive button is enabled
	 */
    public final void setValidState(boolean enabled){
    	showDialogNoAutofill();
		
		// The positive button text uses the accent color when enabled and the disabled preference
		// color otherwise.
		if (getDialog() != null) {
			Button b_positiveButton = ((AlertDialog)getDialog()).getButton(AlertDialog.BUTTON_POSITIVE);
			
			int[][] b_states = new int[][] {
		        new int[]{android.R.attr.state_enabled}, // enabled
		        new int[]{-android.R.attr.state_enabled}, // disabled
		    };

		    int[] b_colors = new int[] {
		    		getContext().getResources().getColor(R.color.accent),
		    		getContext().getResources().getColor(R.color.textcolor_pref_disabled)
		    };
		    
		    ColorStateList b_csl = new ColorStateList(b_states, b_colors);
			b_positiveButton.setTextColor(b_csl);
		}
		
		if (getDialog() != null) getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		
		// Runs after showing, since the positive button exists only once the dialog is shown.
		setPositiveEnabled(enabled);
    }


    /**
     * Show the dialog, excluding its views from autofill
     */
    public final void showDialogNoAutofill() {
    	showDialog(null);
        // On API 27 and later, the dialog's whole view tree is excluded from autofill.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) getDialog().getWindow().getDecorView().setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
    }

    public final void setPositiveEnabled(boolean enable) {
    	if (getDialog() != null) ((AlertDialog)getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(enable);
    }

	/**
	 * Add the specific dialog buttons to the dialog.
	 */
	protected abstract void addDialogButtons(AlertDialog.Builder p_builder); 

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		super.onPrepareDialogBuilder(builder);
		// -1 and null mean no title or message is set on the builder.
		if (titleResId != -1) builder.setTitle(titleResId);
		if (message != null) builder.setMessage(message);
		addDialogButtons(builder);
	}
}
