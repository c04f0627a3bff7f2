/*
 * Dialog preference that asks for a ten-character alphanumeric code and hands it to a PinListener;
 * it is not persisted. The text field is set up when the dialog view is bound, and each edit
 * rechecks the code, switching the message and the positive button.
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

import java.util.regex.Pattern;

public class ChallengeDialogPreference extends BaseDialogPreference {
	/** Log tag */
	@SuppressWarnings("unused")
	private static final String TAG = "ChallengeDialogPreference";
	
	private static final Pattern CODE_PATTERN = Pattern.compile("[A-Za-z0-9]{10}");
	private EditText editText;
	public PinListener callback;

	public ChallengeDialogPreference(Context context) {
		super(context, null);
	}

	@Override
	protected final void initDialogContent() {
		setPersistent(false);
		setDialogLayoutResource(R.layout.pref_dialog_edittext);
		
		titleResId = R.string.pref_challenge_title;
		message = getContext().getString(R.string.pref_challenge_message);
	}

	@Override
	protected final void addDialogButtons(AlertDialog.Builder p_builder) {
		// Reads editText, which is set in onBindDialogView, so the submit click relies on the
		// dialog view having been bound.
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
				// Cancel only notifies the listener and does not read the field.
				if (callback != null) callback.onCancel();
			}
		});
	}
	
	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);
		
		editText = (EditText) view.findViewById(R.id.edit_text);
		editText.setInputType(InputType.TYPE_CLASS_TEXT);
		// The filter caps input at 10 characters, so together with the pattern the only accepted
		// input is exactly 10 letters or digits, e.g. "AB12CD34EF".
		editText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(10)});
		editText.setHint(R.string.pref_challenge_hint);
		
		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable p_text) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence p_text, int start, int before, int count) {
				boolean b_valid = false;
				
				// An 11th character cannot be typed, and "AB12-D34EF" fails on the hyphen, which
				// shows the regex error and disables submit.
				if (p_text != null && CODE_PATTERN.matcher(p_text).matches() && p_text.length() == 10) {
					b_valid = true;
					setMessageResource(R.string.pref_challenge_message);
					setPositiveEnabled(b_valid);
				} else {
					setMessageResource(R.string.pref_challenge_message_regex_error);
					setPositiveEnabled(b_valid);
				}
			}
		});
	}
	
}
