/*
 * Session callback for the flow started from SubscriptionCancellationUserCallback. On a ready
 * session it builds the same PIN dialog as SubscriptionCancellation.showPinDialog. That dialog
 * wires the confirm listener with the session and uses one dismiss listener for both the cancel
 * button and dialog cancel. On a session error it shows an OK error dialog whose dismissal ends
 * the flow through finish with true. It reads cancellation.subscription, so that field must be set
 * first.
 */
package com.melvero.mca.go.h.purchase;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.InputFilter;
import android.text.InputType;
import android.widget.EditText;

import cl.movistarplay.R;

import com.melvero.mca.go.common.dialog2.AlertDialogHelper;
import com.melvero.mca.go.common.widgets.edittexts.PayTVEditText;
import com.melvero.mca.gvpclient.GvpSession;
import com.melvero.mca.gvpclient.GvpSessionListener;
import com.melvero.mca.gvpclient.throwables.gvp.GvpException;

final class SubscriptionCancellationSessionListener implements GvpSessionListener {
	
	final SubscriptionCancellation cancellation;
	
	SubscriptionCancellationSessionListener(SubscriptionCancellation cancellation) {
		this.cancellation = cancellation;
	}

	@Override
	public final void onSessionReady(final GvpSession session) {
		AlertDialog.Builder builder = new AlertDialog.Builder(cancellation.activity);
		builder.setTitle(R.string.dialog_title_subscription_cancellation);
		
		String msgCancelation = cancellation.activity.getString(R.string.dialog_message_subscription_cancellation);
		// The message resource takes the subscription title as its only format argument.
		builder.setMessage(String.format(msgCancelation, cancellation.subscription.title));
		
		final EditText input = new PayTVEditText(cancellation.activity);
		input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
		// Number input shown as a password and cut at 4 characters, matching the other PIN
		// dialogs.
		input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(4) });
		builder.setView(input);
		
		builder.setPositiveButton(R.string.dialog_button_confirm_subscription_cancelation, 
			new SubscriptionCancellationConfirmListener(cancellation, builder, input, session));
		
		final SubscriptionCancellationDismissListener dismissListener = new SubscriptionCancellationDismissListener(cancellation);
		builder.setNegativeButton(R.string.dialog_button_cancel, dismissListener);
		
		builder.setCancelable(true);
		builder.setOnCancelListener(dismissListener);
		
		AlertDialog alert = builder.create();
		AlertDialogHelper.disableAutofill(alert);
		
		alert.show();
	}

	@Override
	public final void onSessionError(GvpException ex) {
		Activity activity = cancellation.activity;
		// When the activity is null nothing is shown and finish is not called.
		if(activity != null) {
			String message = activity.getApplicationContext().getString(R.string.dialog_error_message_subscription_cancellation);
			SubscriptionCancellation.CancelListener cl = cancellation.new CancelListener(true);
			AlertDialogHelper.showOkDialog(cancellation.activity, R.string.dialog_error_title_subscription_cancellation, message, cl, cl);
		}
	}	
}
