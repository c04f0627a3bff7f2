/*
 * Receives the outcome of the cancellation request and picks the next dialog. Success notifies
 * onConfirm and shows a confirmation whose close ends the flow with finish false. Failures split
 * on the error code: the listed codes reopen the PIN flow through a retry dialog. Any other code
 * shows an OK dialog that ends with finish true.
 */
package com.melvero.mca.go.h.purchase;

import android.app.Activity;

import cl.movistarplay.R;

import com.melvero.mca.go.common.dialog2.AlertDialogHelper;
import com.melvero.mca.gvpclient.throwables.gvp.GvpException;
import com.melvero.mca.gvpclient.GvpSession;
import com.melvero.mca.gvpclient.request.GvpRequestListener;

final class SubscriptionCancellationRequestListener extends GvpRequestListener {
	
	final SubscriptionCancellation cancellation;
	final GvpSession session;

	SubscriptionCancellationRequestListener(SubscriptionCancellation cancellation, GvpSession ses) {
		this.cancellation = cancellation;
		session = ses;
	}

	@Override
	public final void onGvpRequestSuccess(Object body) {
		if(cancellation.listener != null) {
			cancellation.listener.onConfirm();
		}
		
		String title = cancellation.activity.getString(R.string.dialog_title_confirm_subscription_cancellation);
		String message = cancellation.activity.getString(R.string.dialog_message_confirm_subscription_cancellation);
		SubscriptionCancellation.CancelListener cl = cancellation.new CancelListener(false);
		AlertDialogHelper.showMessageDialogWithListeners(cancellation.activity, title, message, cl, cl);
	}

	@Override
	public final void onGvpRequestFailure(GvpException ex) {
		final int errorCode = ex.getErrorCode();
		// For example, 128 goes to the retry dialog with the exception's localized message, while
		// 500 falls to default.
		switch (errorCode) {
		// These codes offer the user a retry
		case 128:
		case 62:
			String error = ex.getLocalizedMessage();
			cancellation.showCancellationError(session, error);
			break;
			
		default:
			Activity activity = cancellation.activity;
			// A null activity skips the dialog entirely.
			if(activity != null) {
				String message = activity.getApplicationContext().getString(R.string.dialog_error_message_subscription_cancellation);
				SubscriptionCancellation.CancelListener cl = cancellation.new CancelListener(true);
				AlertDialogHelper.showOkDialog(cancellation.activity, R.string.dialog_error_title_subscription_cancellation, message, cl, cl);
			}
			break;
		}
	}	
}
