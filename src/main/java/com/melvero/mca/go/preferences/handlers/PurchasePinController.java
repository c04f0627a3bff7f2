/*
 * Holds what the purchase PIN dialogs share: a weak reference to the activity and the preference
 * manager that each dialog is attached to. showPurchasePinDialog opens the dialog for the current
 * PIN. Submitting it sends a CheckPinRequest for the purchase-control PIN type and hands the
 * result to PinCheckCallback. That callback either moves on to the new-PIN dialog or calls this
 * method again with an error message.
 */
package com.melvero.mca.go.preferences.handlers;

import android.app.Activity;
import android.preference.PreferenceManager;

import cl.movistarplay.R;

import com.melvero.mca.go.common.widgets.preferences.PinDialogPreference;
import com.melvero.mca.go.common.widgets.preferences.listeners.PinListener;
import com.melvero.mca.gvpclient.GvpSession;
import com.melvero.mca.gvpclient.GVPClient;
import com.melvero.mca.gvpclient.model.type.PinType;
import com.melvero.mca.gvpclient.request.user.CheckPinRequest;

import java.lang.ref.WeakReference;

public class PurchasePinController {
    static final String TAG = PurchasePinController.class.getSimpleName();
    private final WeakReference<Activity> activity;
    final PreferenceManager preferenceManager;

    public PurchasePinController(Activity activity, PreferenceManager preferenceManager) {
        this.activity = new WeakReference<>(activity);
        this.preferenceManager = preferenceManager;
    }

    /**
     * Get activity
     *
     * @return Activity
     */
    final Activity getActivity() {
        // Returns null once the activity has been garbage collected.
        return activity != null ? activity.get() : null;
    }

    /**
     * Modal dialog to request the current purchase PIN
     *
     * @param session GvpSession
     * @param msg     message string resource
     */
    public final void showPurchasePinDialog(final GvpSession session, int msg) {
        PinDialogPreference pinDialog = new PinDialogPreference(getActivity());

        pinDialog.setPreferenceManager(preferenceManager);
        pinDialog.setTitle(R.string.pref_purchase_pin);
        pinDialog.setMessageFromResource(msg);
        pinDialog.hint = R.string.pref_purchase_pin_hint;
        // The anonymous listener keeps the session and the submitted pin, so PinCheckCallback can
        // carry the checked PIN into the change step.
        pinDialog.setPinListener(new PinListener() {
            @Override
            public void onSubmit(String pin) {
                GVPClient.executeWithListener(new CheckPinRequest(session, PinType.PURCHASECONTROL, pin),
                        new PinCheckCallback(PurchasePinController.this, session, pin));
            }

            @Override
            public void onCancel() {
            }
        });
        pinDialog.setValidState(false);
    }
}
