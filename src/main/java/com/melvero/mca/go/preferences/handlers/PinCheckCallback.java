/*
 * Handles the server's answer on the current purchase PIN. A true result opens the new-PIN dialog
 * and carries the now checked PIN, so that ConfirmPinDialogListener later sends a change rather
 * than an enable. A false result or a request failure reopens the current-PIN dialog through the
 * controller with a check error message, so the check starts again.
 */
package com.melvero.mca.go.preferences.handlers;

import cl.movistarplay.R;

import com.melvero.mca.go.common.widgets.preferences.PinDialogPreference;
import com.melvero.mca.gvpclient.GvpSession;
import com.melvero.mca.gvpclient.request.GvpRequestListener;
import com.melvero.mca.gvpclient.throwables.gvp.GvpException;

final class PinCheckCallback extends GvpRequestListener<Boolean> {
    final PurchasePinController controller;
    final GvpSession session;
    final String pin;


    PinCheckCallback(PurchasePinController controller, GvpSession session, String pin) {
        this.controller = controller;
        this.session = session;
        this.pin = pin;
    }

    @Override
    public final void onGvpRequestSuccess(Boolean result) {
        if (result.booleanValue()) {
            PinDialogPreference pinDialog = new PinDialogPreference(controller.getActivity());
            pinDialog.setPreferenceManager(controller.preferenceManager);
            pinDialog.setTitle(R.string.pref_purchase_pin);
            pinDialog.setMessageFromResource(R.string.pref_new_purchase_pin_message);
            pinDialog.hint = R.string.pref_new_purchase_pin_hint;
            pinDialog.setPinListener(new NewPinDialogListener(controller, session, pin));
            pinDialog.setValidState(false);
        } else {
            controller.showPurchasePinDialog(session, R.string.pref_purchase_pin_message_check_pin_error);
        }
    }

    @Override
    public final void onGvpRequestFailure(GvpException throwable) {
        // A wrong PIN and a failed request show the same message, so the user cannot tell them
        // apart.
        controller.showPurchasePinDialog(session, R.string.pref_purchase_pin_message_check_pin_error);
    }
}
