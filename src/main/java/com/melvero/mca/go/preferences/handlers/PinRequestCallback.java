/*
 * Continues the change path once the trusted-device sign-in finishes. A ready session opens the
 * controller's current-PIN dialog with the default prompt, and the entry there is then checked by
 * CheckPinRequest. A session error shows the generic error.
 */
package com.melvero.mca.go.preferences.handlers;

import cl.movistarplay.R;

import com.melvero.mca.go.common.dialog2.AlertDialogHelper;
import com.melvero.mca.gvpclient.GvpSession;
import com.melvero.mca.gvpclient.GvpSessionListener;
import com.melvero.mca.gvpclient.throwables.gvp.GvpException;

final class PinRequestCallback implements GvpSessionListener {
    final PurchasePinController controller;
    /**
     * PinCheckCallback calls showPurchasePinDialog again with an error message in place of this
     * one.
     */
    final int messageResId = R.string.pref_purchase_pin_message;

    PinRequestCallback(PurchasePinController controller) {
        this.controller = controller;
    }

    @Override
    public final void onSessionError(GvpException exception) {
        AlertDialogHelper.showGenericError(controller.getActivity());
    }

    /**
     * GvpSessionListener onReady method
     */
    @Override
    public final void onSessionReady(GvpSession session) {
        controller.showPurchasePinDialog(session, messageResId);
    }
}
