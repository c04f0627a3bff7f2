/*
 * Dialog preference that asks for a password, with a checkbox to show or hide it, and sends the
 * entered text to PinListener on submit; it is not persisted. It attaches no text watcher and does
 * not check the input, leaving the submit state to callers of setPositiveEnabled or setValidState.
 */
package com.melvero.mca.go.common.widgets.preferences;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import cl.movistarplay.R;

import com.melvero.mca.go.common.widgets.preferences.listeners.PinListener;

public class PasswordDialogPreference extends BaseDialogPreference {
	/** Log tag */
	@SuppressWarnings("unused")
	private static final String TAG = "PasswordDialogPreference";
	
	private EditText passwordEditText;
	/**
	 * Receives the submitted password or a cancel notice.
	 */
	public PinListener callback;

	public PasswordDialogPreference(Context context) {
		super(context, null);
	}

	@Override
	protected final void initDialogContent() {
		setPersistent(false);
		setDialogLayoutResource(R.layout.pref_dialog_password);
		
		titleResId = R.string.pref_password;
		message = getContext().getString(R.string.pref_password_message);
	}

	@Override
	protected final void addDialogButtons(AlertDialog.Builder p_builder) {
		p_builder.setPositiveButton(R.string.pref_password_submit_button, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// With no callback, submit only closes the dialog and the text is dropped.
				if (callback != null) {
					String b_password = passwordEditText.getText().toString();
					callback.onSubmit(b_password);
				}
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
		
		passwordEditText = (EditText) view.findViewById(R.id.password_edit_text);
		// Starts hidden, and the checkbox listener switches between this type and the visible one.
		passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		passwordEditText.setHint(R.string.pref_password_hint);


		CheckBox b_checkBox = (CheckBox) view.findViewById(R.id.password_checkbox);

		b_checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {		
			@Override
			public void onCheckedChanged(CompoundButton p_checkBox, boolean p_checked) {
				
				if (p_checked) passwordEditText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				else passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
				
				// Moves the cursor back to the end after the input type change.
				passwordEditText.setSelection(passwordEditText.length());
			}
		});

	}
	
}
