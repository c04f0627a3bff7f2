/*
 * Dialog preference that collects a non-empty name of up to 30 characters and passes it to
 * PinListener.onSubmit; it is not persisted. The field is set up when the dialog view is bound,
 * and every edit enables submit only while the text is not empty.
 */
package com.melvero.mca.go.common.widgets.preferences;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import cl.movistarplay.R;

import com.melvero.mca.go.common.widgets.preferences.listeners.PinListener;

/**
 * Preference dialog which allows introducing a friendly name.
 */
public class FriendlyNameDialogPreference extends BaseDialogPreference {
	/** Log tag */
	@SuppressWarnings("unused")
	private static final String TAG = "FriendlyNameDialogPreference";
	
	private EditText editText;
	/**
	 * Receives submit and cancel; when it is null, both buttons just close the dialog.
	 */
	public PinListener callback;

	public FriendlyNameDialogPreference(Context context) {
		super(context, null);
	}

	@Override
	protected final void initDialogContent() {
		setPersistent(false);
		setDialogLayoutResource(R.layout.pref_dialog_edittext);
		
		titleResId = R.string.pref_friendlyname_title;
		message = getContext().getString(R.string.pref_friendlyname_message);
	}

	@Override
	protected final void addDialogButtons(AlertDialog.Builder p_builder) {
		// Reuses the challenge dialog's button labels, and submit sends the raw text with no
		// trimming.
		p_builder.setPositiveButton(R.string.pref_challenge_submit_button, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (callback != null) {
					String b_password = editText.getText().toString();
					callback.onSubmit(b_password);
				}
			}
		});
		p_builder.setNegativeButton(R.string.pref_challenge_cancel_button, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (callback != null) callback.onCancel();
			}
		});
	}
	
	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);
		
		editText = (EditText) view.findViewById(R.id.edit_text);
		editText.setInputType(InputType.TYPE_CLASS_TEXT);
		// Caps the name at 30 characters, so a longer paste is cut by the filter.
		editText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(30)});
		editText.setHint(R.string.pref_friendlyname_hint);
		
		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable p_text) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence p_text, int start, int before, int count) {
				// Emptying the field only disables submit and leaves the current message. Typing
				// one character restores the name message and enables submit.
				if (p_text == null || p_text.length() == 0) {
					setPositiveEnabled(false);
				} else{
					setMessageResource(R.string.pref_friendlyname_message);
					setPositiveEnabled(true);
				}
					
			}
		});

	}
	
}
