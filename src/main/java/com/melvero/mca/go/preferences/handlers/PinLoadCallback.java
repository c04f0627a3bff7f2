/*
 * Continues the enable path once the trusted-device sign-in finishes: a ready session opens the
 * new-PIN dialog, and a session error shows the generic error. pin is always null, so
 * ConfirmPinDialogListener sends an EnablePinRequest rather than a change, and no current PIN is
 * asked for.
 */
package com.melvero.mca.go.preferences.handlers;

import cl.movistarplay.R;

import com.melvero.mca.go.common.dialog2.AlertDialogHelper;
import com.melvero.mca.go.common.widgets.preferences.PinDialogPreference;
import com.melvero.mca.gvpclient.GvpSession;
import com.melvero.mca.gvpclient.GvpSessionListener;
import com.melvero.mca.gvpclient.throwables.gvp.GvpException;

final class PinLoadCallback implements GvpSessionListener {
    final PurchasePinController controller;
    final String pin;
    /**
     * Unlike PinRequestCallback, this message asks for a new PIN rather than the current one.
     */
    final int messageResId = R.string.pref_new_purchase_pin_message;


    PinLoadCallback(PurchasePinController controller) {
        this.controller = controller;
        this.pin = null;
    }

    @Override
    public final void onSessionError(GvpException exception) {
        AlertDialogHelper.showGenericError(controller.getActivity());
    }

    @Override
    public final void onSessionReady(GvpSession session) {
        PinDialogPreference pinDialog = new PinDialogPreference(controller.getActivity());
        pinDialog.setPreferenceManager(controller.preferenceManager);
        pinDialog.setTitle(R.string.pref_purchase_pin);
        pinDialog.setMessageFromResource(messageResId);
        pinDialog.hint = R.string.pref_new_purchase_pin_hint;
        pinDialog.setPinListener(new NewPinDialogListener(controller, session, pin));
        pinDialog.setValidState(false);
    }
}
