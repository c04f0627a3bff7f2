/*
 * Handles the confirmation step of setting a purchase PIN. The value typed here is compared with
 * the new PIN entered in the previous dialog, and a match is sent to the server as an enable or a
 * change request. With no current PIN (null or empty), the PIN is enabled; otherwise the current
 * PIN is sent along so the server can change it. A mismatch reopens the new-PIN dialog with an
 * error message, passing on the same current PIN and session so the user can try again.
 */
package com.melvero.mca.go.preferences.handlers;

import cl.movistarplay.R;

import com.melvero.mca.go.common.widgets.preferences.PinDialogPreference;
import com.melvero.mca.go.common.widgets.preferences.listeners.PinListener;
import com.melvero.mca.gvpclient.GvpSession;
import com.melvero.mca.gvpclient.GVPClient;
import com.melvero.mca.gvpclient.model.type.PinType;
import com.melvero.mca.gvpclient.request.user.ChangePinRequest;
import com.melvero.mca.gvpclient.request.user.EnablePinRequest;

final class ConfirmPinDialogListener implements PinListener {
    final PurchasePinController controller;
    final String newPin;
    final String pin;
    final GvpSession session;

    ConfirmPinDialogListener(PurchasePinController controller, String newPin, String pin, GvpSession session) {
        this.controller = controller;
        this.newPin = newPin;
        this.pin = pin;
        this.session = session;
    }

    @Override
    public void onSubmit(String confirmPin) {
        // equals is called on newPin, so a null confirmPin counts as a mismatch instead of
        // throwing.
        if (newPin.equals(confirmPin)) {
            // The enable path is taken when the flow never asked for a current PIN, as with
            // PinLoadCallback, which passes a null pin.
            if (pin == null || pin.isEmpty()) {
                GVPClient.executeWithListener(new EnablePinRequest(session, PinType.PURCHASECONTROL, newPin), new PinEnableCallback(controller));
            } else {
                GVPClient.executeWithListener(new ChangePinRequest(session, PinType.PURCHASECONTROL, pin, newPin), new PinChangeCallback(controller));
            }
        } else {
            PinDialogPreference pinDialog = new PinDialogPreference(controller.getActivity());
            pinDialog.setPreferenceManager(controller.preferenceManager);
            pinDialog.setTitle(R.string.pref_purchase_pin);
            pinDialog.setMessageFromResource(R.string.pref_purchase_pin_message_match_pin_error);
            pinDialog.hint = R.string.pref_new_purchase_pin_hint;
            pinDialog.setPinListener(new NewPinDialogListener(controller, session, pin));
            pinDialog.setValidState(false);
        }
    }

    @Override
    public void onCancel() {
    }
}
