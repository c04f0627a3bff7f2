package com.melvero.mca.go.preferences.handlers;

import android.app.Activity;
import android.preference.PreferenceManager;

import cl.movistarplay.R;

import com.melvero.mca.go.common.widgets.preferences.PinDialogPreference;
import com.melvero.mca.go.common.widgets.preferences.listeners.PinListener;
import com.melvero.mca.gvpclient.GVPClient;
import com.melvero.mca.gvpclient.GvpSession;
import com.melvero.mca.gvpclient.model.type.PinType;
import com.melvero.mca.gvpclient.request.user.CheckPinRequest;

import java.lang.ref.WeakReference;

/**
 * <pre>
 * This class shows and manages different pin actions.
 * Enable and Change.
 * </pre>
 */
public class ParentalPinHandler {

    static final String TAG = "c";

    private final WeakReference<Activity> activityRef;

    final PreferenceManager preferenceManager;

    /**
     * There is no host callback here. Failures in the pin flow surface only as dialogs, and a
     * successful enable is reported only to analytics.
     */
    public ParentalPinHandler( Activity owner, PreferenceManager preferenceManager ) {
        this.activityRef = new WeakReference<>( owner );
        this.preferenceManager = preferenceManager;
    }

    final Activity getActivity() {
        return this.activityRef != null ? this.activityRef.get() : null;
    }

    /**
     * Shows a dialog to manage my parental pin.
     */
    public final void showParentalPinDialog(final GvpSession session, final int messageResID ) {

        // Entry point for users who already have a pin. It asks for the current pin, which
        // ParentalPinHandler$5 checks before a new one is requested. messageResID lets a retry
        // show the error text instead.
        PinDialogPreference parentalPinDialog = new PinDialogPreference( getActivity() );
        parentalPinDialog.setPreferenceManager( this.preferenceManager );
        parentalPinDialog.setTitle(R.string.pref_parental_pin);
        parentalPinDialog.setMessageFromResource( messageResID );
        parentalPinDialog.hint = R.string.pref_parental_pin_hint;
        // The same session is reused for the check and for every later step, so retries never sign
        // in again.
        parentalPinDialog.setPinListener(new PinListener() {
            @Override
            public final void onSubmit(String pin) {

                // Check pin
                GVPClient.executeWithListener(
                        new CheckPinRequest( session, PinType.PARENTALCONTROL, pin ),
                        new ParentalPinHandler$5( ParentalPinHandler.this, session, pin ) );
            }

            @Override
            public final void onCancel() {
            }
        } );
        parentalPinDialog.setValidState( false );
    }
}
