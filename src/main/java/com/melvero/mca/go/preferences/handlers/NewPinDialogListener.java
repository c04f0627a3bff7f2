/*
 * Takes the new purchase PIN and opens a second PIN dialog that asks the user to type it again.
 * The current PIN, which may be null, and the session are passed to ConfirmPinDialogListener,
 * which compares the two entries and talks to the server. No request is sent from here.
 */
package com.melvero.mca.go.preferences.handlers;

import cl.movistarplay.R;

import com.melvero.mca.go.common.widgets.preferences.PinDialogPreference;
import com.melvero.mca.go.common.widgets.preferences.listeners.PinListener;
import com.melvero.mca.gvpclient.GvpSession;

final class NewPinDialogListener implements PinListener {
    final PurchasePinController controller;
    final GvpSession session;
    final String pin;

    NewPinDialogListener(PurchasePinController controller, GvpSession session, String pin) {
        this.controller = controller;
        this.session = session;
        this.pin = pin;
    }

    @Override
    public void onSubmit(String newPin) {
        PinDialogPreference pinDialog = new PinDialogPreference(controller.getActivity());
        pinDialog.setPreferenceManager(controller.preferenceManager);
        pinDialog.setTitle(R.string.pref_purchase_pin);
        pinDialog.setMessageFromResource(R.string.pref_confirm_new_purchase_pin_message);
        pinDialog.hint = R.string.pref_confirm_new_purchase_pin_hint;
        // newPin is the value just submitted; the confirm listener checks the next entry against
        // it.
        pinDialog.setPinListener(new ConfirmPinDialogListener(controller, newPin, pin, session));
        pinDialog.setValidState(false);
    }

    @Override
    public void onCancel() {
    }
}
