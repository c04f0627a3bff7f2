/*
 * Dialog preference for choosing a new password typed twice, optionally checked against a regular
 * expression given at construction. Each edit of the first field rechecks it: a match, or no
 * pattern, enables the confirmation field, while a mismatch disables that field and submit. Submit
 * is enabled only when the first field is non-empty and both fields hold the same text, and it
 * then sends the first field's text to NewPasswordListener. A checkbox toggles whether both fields
 * show their characters.
 */
package com.melvero.mca.go.common.widgets.preferences;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import cl.movistarplay.R;

import com.melvero.mca.go.common.widgets.preferences.listeners.NewPasswordListener;

import java.util.regex.Pattern;

public class NewPasswordDialogPreference extends BaseDialogPreference {
	/** Log tag */
	@SuppressWarnings("unused")
	private static final String TAG = "NewPasswordDialogPreference";
	
	private EditText newPasswordEditText;
	private EditText confirmPasswordEditText;
	/**
	 * Receives submit with the new password and cancel; when it is null, both buttons just close
	 * the dialog.
	 */
	public NewPasswordListener callback;
	private String expectedPattern;

	public NewPasswordDialogPreference(Activity activity, String pattern) {
		super(activity, null);
		// Assigned after the superclass constructor has already run initDialogContent, so
		// initDialogContent cannot use the pattern.
		expectedPattern = pattern;
	}

	@Override
	protected final void initDialogContent() {
		setPersistent(false);
		setDialogLayoutResource(R.layout.pref_dialog_new_password);
		
		titleResId = R.string.pref_password;
		message = getContext().getString(R.string.pref_new_password_message);
	}

	@Override
	protected final void addDialogButtons(AlertDialog.Builder p_builder) {
		p_builder.setPositiveButton(R.string.pref_password_submit_button, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Sends the first field; the confirmation field only gates the button.
				String b_password = newPasswordEditText.getText().toString();
				if (callback != null) callback.onSubmit(b_password);
			}
		});
		p_builder.setNegativeButton(R.string.pref_password_cancel_button, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (callback != null) callback.onCancel();
			}
		});
	}
	
	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);
		
		newPasswordEditText = (EditText) view.findViewById(R.id.new_pass_edit_text);
		newPasswordEditText.setHint(R.string.pref_new_password_hint);
		newPasswordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		
		newPasswordEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable p_text) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence p_text, int start, int before, int count) {
				// Without an expected pattern every password is accepted
				if (expectedPattern == null || Pattern.compile(expectedPattern).matcher(p_text).matches()) {
					// matches() requires the entire text to fit the pattern, e.g. the pattern
					// "[0-9]{4}" accepts "1234" but not "12345".
					setMessageResource(R.string.pref_new_password_message);
					confirmPasswordEditText.setEnabled(true);
					// Editing the first field rechecks the pair, so changing it after confirming
					// disables submit until both fields agree again.
					setPositiveEnabled(p_text.length() > 0 && p_text.toString().equals(confirmPasswordEditText.getText().toString()));
				} else {
					setMessageResource(R.string.pref_new_password_message_regex_error);
					// A failing first field also locks the confirmation field, which cannot be
					// used until the first field passes.
					confirmPasswordEditText.setEnabled(false);
					setPositiveEnabled(false);
				}
			}

		});
		
		confirmPasswordEditText = (EditText) view.findViewById(R.id.confirm_new_pass_edit_text);
		confirmPasswordEditText.setHint(R.string.pref_new_password_hint);
		confirmPasswordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		
		confirmPasswordEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable p_text) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence p_text, int start, int before, int count) {
				boolean b_valid = false;
				String b_origPass = newPasswordEditText.getText().toString();
				// An empty first field never validates, so two empty fields keep submit disabled.
				if (!b_origPass.isEmpty() && p_text.toString().equals(b_origPass)) {
					b_valid = true;
					setMessageResource(R.string.pref_new_password_message);
					setPositiveEnabled(b_valid);
				} else {
					setMessageResource(R.string.pref_new_password_message_match_error);
					setPositiveEnabled(b_valid);
				}
			}

		});
		// Starts disabled, so confirmation is possible only after the first field has passed its
		// check.
		confirmPasswordEditText.setEnabled(false);

		CheckBox b_checkBox = (CheckBox) view.findViewById(R.id.password_checkbox);

		b_checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {		
			@Override
			public void onCheckedChanged(CompoundButton p_checkBox, boolean p_checked) {
				
				if (p_checked) {
					// Both fields switch together between visible and hidden.
					newPasswordEditText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					confirmPasswordEditText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				} else {
					newPasswordEditText.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
					confirmPasswordEditText.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
				
				// Puts the cursor back at the end of each field after the input type change.
				newPasswordEditText.setSelection(newPasswordEditText.length());
				confirmPasswordEditText.setSelection(confirmPasswordEditText.length());
			}
		});

	}
	
}
