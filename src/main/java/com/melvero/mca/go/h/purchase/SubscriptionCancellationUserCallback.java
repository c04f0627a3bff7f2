/*
 * After the user lookup, decides whether the cancellation can ask for a PIN. Only when the
 * purchase-control PIN is enabled and not at first use does it sign in with a
 * SubscriptionCancellationSessionListener, which shows the PIN dialog. Otherwise it asks the user
 * to set up the PIN. Both that prompt and the lookup error end through finish with true.
 */
package com.melvero.mca.go.h.purchase;

import android.app.Activity;

import cl.movistarplay.R;

import com.melvero.mca.go.common.dialog2.AlertDialogHelper;
import com.melvero.mca.go.user.callback.UserCallback;
import com.melvero.mca.gvpclient.GVPClient;
import com.melvero.mca.gvpclient.model.User;
import com.melvero.mca.gvpclient.model.type.PinType;
import com.melvero.mca.gvpclient.throwables.gvp.GvpException;

public final class SubscriptionCancellationUserCallback implements UserCallback {

	final SubscriptionCancellation cancellation;

	public SubscriptionCancellationUserCallback(SubscriptionCancellation cancellation) {
		this.cancellation = cancellation;
	}

	@Override
	public final void onGetUserSuccess(final User user) {
		// For example, a user with the PIN enabled but still at first use gets the set-up message
		// rather than the sign-in.
		if (user.isEnabled(PinType.PURCHASECONTROL) && !user.isFirstUse(PinType.PURCHASECONTROL)) {
			GVPClient.signInTrustedDevice(cancellation.activity, new SubscriptionCancellationSessionListener(cancellation));	
			
		} else {
			String message = cancellation.activity.getString(R.string.dialog_message_configure_pin_subscription_cancellation);
			SubscriptionCancellation.CancelListener cl = cancellation.new CancelListener(true);
			AlertDialogHelper.showOkDialog(cancellation.activity, R.string.dialog_title_subscription_cancellation, message, cl, cl);
		}
	}

	@Override
	public final void onGetUserFailure(GvpException ex) {
		Activity activity = cancellation.activity;
		// A null activity skips the error dialog.
		if(activity != null) {
			String message = activity.getApplicationContext().getString(R.string.dialog_error_message_subscription_cancellation);
			SubscriptionCancellation.CancelListener cl = cancellation.new CancelListener(true);
			AlertDialogHelper.showOkDialog(cancellation.activity, R.string.dialog_error_title_subscription_cancellation, message, cl, cl);
		}
	}
}
