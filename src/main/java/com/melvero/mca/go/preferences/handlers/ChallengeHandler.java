/*
 * Registers this device as trusted in three steps: a challenge-code dialog, a friendly-name
 * dialog, then a trusted-device sign-in and a confirm request built from both entered values. Each
 * step's callback starts the next one, so the two strings pass through the listeners rather than
 * through handler fields. If the confirm request fails, the flow restarts from the challenge
 * dialog with an error message. A sign-in error only shows a generic alert, and on success the
 * host is told the device list changed.
 */
package com.melvero.mca.go.preferences.handlers;

import android.app.Activity;
import android.preference.PreferenceManager;

import cl.movistarplay.R;

import com.melvero.mca.go.common.dialog2.AlertDialogHelper;
import com.melvero.mca.go.common.widgets.preferences.ChallengeDialogPreference;
import com.melvero.mca.go.common.widgets.preferences.FriendlyNameDialogPreference;
import com.melvero.mca.go.common.widgets.preferences.listeners.PinListener;
import com.melvero.mca.go.preferences.callbacks.PreferenceFragmentHost;
import com.melvero.mca.gvpclient.GVPClient;
import com.melvero.mca.gvpclient.GvpSession;
import com.melvero.mca.gvpclient.GvpSessionListener;
import com.melvero.mca.gvpclient.request.GvpRequestListener;
import com.melvero.mca.gvpclient.request.trusteddevice.ConfirmTrustedDeviceRequest;
import com.melvero.mca.gvpclient.throwables.gvp.GvpException;

import java.lang.ref.WeakReference;

/**
 * <pre>
 * This class shows the challenge code dialog
 * </pre>
 */
public class ChallengeHandler {

    static final String TAG = "b";

    /**
     * Held weakly so that pending dialogs and network callbacks do not keep the activity alive;
     * getActivity returns null once it has been collected.
     */
    private final WeakReference<Activity> activityRef;

    /**
     * Also weak; ConfirmDeviceListener skips the change notification when the host is gone.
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
     * Pass -1 to keep the dialog's default message. ConfirmDeviceListener calls this again with an
     * error message after a failure.
     */
    public final void showChallengeDialog(int messageResID) {

        ChallengeDialogPreference challengeDialog = new ChallengeDialogPreference( this.getActivity() );
        challengeDialog.setPreferenceManager( this.preferenceManager );
        // Any value other than -1 is read as a string resource id; the retry path passes
        // R.string.pref_challenge_error.
        if (messageResID != -1) {
            challengeDialog.setMessageFromResource( messageResID );
        }
        // challengeCode is captured final here so the nested friendly-name listener can hand it on
        // together with the device name.
        challengeDialog.callback = new PinListener() {
            @Override
            public final void onSubmit(final String challengeCode) {

                FriendlyNameDialogPreference friendlyNameDialog = new FriendlyNameDialogPreference( getActivity() );
                friendlyNameDialog.setPreferenceManager( preferenceManager );
                friendlyNameDialog.callback = new PinListener() {
                    @Override
                    public final void onSubmit(String deviceName) {

                        // Send order to set up friendly name
                        GVPClient.signInTrustedDevice( getActivity(), new ConfirmDeviceSessionListener( ChallengeHandler.this, challengeCode, deviceName ) );
                    }

                    // Cancelling the name dialog, like cancelling the challenge dialog, ends the
                    // flow with nothing sent to the server.
                    @Override
                    public final void onCancel() {
                    }
                };
                friendlyNameDialog.setValidState( false );
            }

            @Override
            public final void onCancel() {
            }
        };
        challengeDialog.setValidState( false );
    }

    final Activity getActivity() {
        return this.activityRef != null ? this.activityRef.get() : null;
    }

    /**
     * The static nested listeners hold an explicit strong reference to the handler, so it stays
     * reachable until the sign-in and request callbacks have run.
     */
    static final class ConfirmDeviceSessionListener implements GvpSessionListener {

        final ChallengeHandler handler;

        final String challengeCode;

        final String deviceName;

        ConfirmDeviceSessionListener(ChallengeHandler handler, String challengeCode, String deviceName) {
            this.handler = handler;
            this.challengeCode = challengeCode;
            this.deviceName = deviceName;
        }

        @Override
        public final void onSessionError(GvpException error) {
            // A sign-in failure shows only a generic alert and does not reopen the challenge
            // dialog.
            AlertDialogHelper.showGenericError( this.handler.getActivity() );
        }

        @Override
        public final void onSessionReady(GvpSession session) {
            // The confirm request can only be built here, once signInTrustedDevice has produced a
            // session, and it pairs the code and name captured in the two dialogs.
            GVPClient.executeWithListener(
                    new ConfirmTrustedDeviceRequest( session, this.challengeCode, this.deviceName ),
                    new ConfirmDeviceListener( this.handler ) );
        }
    }

    static final class ConfirmDeviceListener extends GvpRequestListener {

        final ChallengeHandler handler;

        ConfirmDeviceListener(ChallengeHandler handler) {
            this.handler = handler;
        }

        @Override
        public final void onGvpRequestSuccess(Object result) {
            // Notify changes
            if (this.handler.callbackRef != null && this.handler.callbackRef.get() != null) {
                this.handler.callbackRef.get().onDevicesChanged();
            }
        }

        /**
         * A failed confirm reopens the flow from the challenge dialog, so the friendly name is
         * asked for again as well.
         */
        @Override
        public final void onGvpRequestFailure(GvpException e) {
            // An error has occurred or pin is wrong. Show error message.
            this.handler.showChallengeDialog( R.string.pref_challenge_error );
        }
    }
}
