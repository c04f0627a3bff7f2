package com.melvero.mca.go.preferences.handlers;

import android.app.Activity;
import android.preference.PreferenceManager;

import com.melvero.mca.go.common.widgets.preferences.ChallengeDialogPreference;
import com.melvero.mca.go.common.widgets.preferences.FriendlyNameDialogPreference;
import com.melvero.mca.go.common.widgets.preferences.listeners.PinListener;
import com.melvero.mca.go.preferences.callbacks.PreferenceFragmentHost;
import com.melvero.mca.gvpclient.GVPClient;

import java.lang.ref.WeakReference;

/**
 * <pre>
 * This class shows the challenge code dialog
 * </pre>
 */
public class ChallengeHandler {

    static final String TAG = "b";

    private final WeakReference<Activity> activityRef;

    /**
     * Unlike DeviceSettingsHandler, the host is also held weakly, so success is reported only
     * while the host is still alive.
     */
    final WeakReference<PreferenceFragmentHost> callbackRef;

    final PreferenceManager preferenceManager;

    public ChallengeHandler( Activity owner, PreferenceManager preferenceManager,
                             PreferenceFragmentHost callback ) {
        this.activityRef = new WeakReference<>( owner );
        this.callbackRef = new WeakReference<>( callback );
        this.preferenceManager = preferenceManager;
    }

    /**
     * Shows the challenge-code dialog, then the friendly-name dialog, then confirms the device.
     * Pass -1 to keep the dialog's default message. ChallengeHandler$4 calls this again with an
     * error message after a failure.
     */
    public final void showChallengeDialog(int messageResID) {

        ChallengeDialogPreference challengeDialog = new ChallengeDialogPreference( this.getActivity() );
        challengeDialog.setPreferenceManager( this.preferenceManager );
        if (messageResID != -1) {
            challengeDialog.setMessageFromResource( messageResID );
        }
        challengeDialog.callback = new PinListener() {
            @Override
            public final void onSubmit(final String challengeCode) {

                // The submitted challenge code is captured here and sent with the chosen device
                // name in the confirmation request.
                FriendlyNameDialogPreference friendlyNameDialog = new FriendlyNameDialogPreference( getActivity() );
                friendlyNameDialog.setPreferenceManager( preferenceManager );
                friendlyNameDialog.callback = new PinListener() {
                    @Override
                    public final void onSubmit(String deviceName) {

                        // Send order to set up friendly name
                        GVPClient.signInTrustedDevice( getActivity(), new ChallengeHandler$3( ChallengeHandler.this, challengeCode, deviceName ) );
                    }

                    @Override
                    public final void onCancel() {
                    }
                };
                friendlyNameDialog.setValidState( false );
            }

            // Cancelling either dialog ends the flow without sending any request.
            @Override
            public final void onCancel() {
            }
        };
        challengeDialog.setValidState( false );
    }

    final Activity getActivity() {
        return this.activityRef != null ? this.activityRef.get() : null;
    }

}
