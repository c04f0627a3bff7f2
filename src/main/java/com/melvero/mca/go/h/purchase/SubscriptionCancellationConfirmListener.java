/*
 * Handles the confirm button of the PIN dialog by sending a cancellation request for the
 * subscription with the typed PIN. It reads the subscription id from the shared
 * SubscriptionCancellation, so that field must be set. The outcome goes to a
 * SubscriptionCancellationRequestListener that keeps the same session for a retry.
 */
package com.melvero.mca.go.h.purchase;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.melvero.mca.gvpclient.GVPClient;
import com.melvero.mca.gvpclient.GvpSession;
import com.melvero.mca.gvpclient.model.type.ProductType;
import com.melvero.mca.gvpclient.request.GvpRequestListener;
import com.melvero.mca.gvpclient.request.purchase.CancelProductRequest;

final class SubscriptionCancellationConfirmListener implements android.content.DialogInterface.OnClickListener {
	
	final SubscriptionCancellation cancellation;
	final AlertDialog.Builder build;
	final EditText input;
	final GvpSession session;

	SubscriptionCancellationConfirmListener(SubscriptionCancellation cancellation, AlertDialog.Builder bui, EditText edt, GvpSession ses) {
		this.cancellation = cancellation;
		build = bui;
		input = edt;
		session = ses;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		build.setCancelable(false);
		// At most 4 digits because of the field's filter; the text is sent as typed.
		String pin = input.getText().toString();
		CancelProductRequest cancel = new CancelProductRequest(session, cancellation.subscription.id, ProductType.SUBSCRIPTION, pin);
		GvpRequestListener requestListener = new SubscriptionCancellationRequestListener(cancellation, session);
		GVPClient.executeWithListener(cancel, requestListener);
	}
}
