package com.melvero.mca.go.preferences.handlers;

import android.app.Activity;
import android.preference.PreferenceManager;

import cl.movistarplay.R;

import com.melvero.mca.go.analytics.Analytics;
import com.melvero.mca.go.common.dialog2.AlertDialogHelper;
import com.melvero.mca.go.common.widgets.preferences.PinDialogPreference;
import com.melvero.mca.go.common.widgets.preferences.listeners.PinListener;
import com.melvero.mca.go.user.callback.UserCallback;
import com.melvero.mca.gvpclient.GVPClient;
import com.melvero.mca.gvpclient.GvpSession;
import com.melvero.mca.gvpclient.GvpSessionListener;
import com.melvero.mca.gvpclient.model.User;
import com.melvero.mca.gvpclient.model.type.PinType;
import com.melvero.mca.gvpclient.request.GvpRequestListener;
import com.melvero.mca.gvpclient.request.user.ChangePinRequest;
import com.melvero.mca.gvpclient.request.user.CheckPinRequest;
import com.melvero.mca.gvpclient.request.user.EnablePinRequest;
import com.melvero.mca.gvpclient.throwables.gvp.GvpException;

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
        // CheckPinListener checks before a new one is requested. messageResID lets a retry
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
                        new CheckPinListener( ParentalPinHandler.this, session, pin ) );
            }

            @Override
            public final void onCancel() {
            }
        } );
        parentalPinDialog.setValidState( false );
    }

    /**
     * Load current user callback
     */
    public static final class CurrentUserCallback implements UserCallback {

        final ParentalPinHandler handler;

        public CurrentUserCallback(ParentalPinHandler handler) {
            this.handler = handler;
        }

        @Override
        public final void onGetUserFailure(GvpException error) {
            AlertDialogHelper.showGenericError( this.handler.getActivity() );
        }

        @Override
        public final void onGetUserSuccess(User user) {
            // Only a user who has used the parental pin and still has it enabled must enter the
            // current pin first. Anyone else, including a user who disabled it, goes straight to
            // choosing a new pin.
            if (!user.isFirstUse( PinType.PARENTALCONTROL ) && user.isEnabled( PinType.PARENTALCONTROL )) {

                // The user has already enabled parental pin

                // Establish session first (to enter pin)
                GVPClient.signInTrustedDevice( this.handler.getActivity(), new CurrentPinSessionListener( this.handler ) );
            }
            else {

                // The user has never enabled parental pin

                // Establish session first (to enter new pin)
                GVPClient.signInTrustedDevice( this.handler.getActivity(), new NewPinSessionListener( this.handler ) );
            }
        }
    }

    /**
      * Alert the user if an error occurs.
      * 
      * Listens for the response after calling session
      */
    static final class CurrentPinSessionListener implements GvpSessionListener {

        final ParentalPinHandler handler;

        final int messageResID;

        CurrentPinSessionListener(ParentalPinHandler handler) {
            this.handler = handler;
            // A fixed first-attempt message. Retries after a wrong pin call showParentalPinDialog
            // directly with the error message and do not pass through this class.
            this.messageResID = R.string.pref_parental_pin_message;
        }

        @Override
        public final void onSessionError(GvpException error) {
            AlertDialogHelper.showGenericError( this.handler.getActivity() );
        }

        @Override
        public final void onSessionReady(GvpSession session) {
            this.handler.showParentalPinDialog( session, this.messageResID );
        }
    }

    /**
      * Shows a dialog to enter a new parental pin.
      * 
      * Listens for the response after calling session
      */
    static final class NewPinSessionListener implements GvpSessionListener {

        final ParentalPinHandler handler;

        final String pin;

        final int messageResID;

        NewPinSessionListener(ParentalPinHandler handler) {
            this.handler = handler;
            // No old pin exists on this path. A null oldPin is what later makes ConfirmPinEntryListener
            // send an enable request instead of a change request.
            this.pin = null;
            this.messageResID = R.string.pref_new_parental_pin_message;
        }

        @Override
        public final void onSessionError(GvpException error) {
            AlertDialogHelper.showGenericError( this.handler.getActivity() );
        }

        @Override
        public final void onSessionReady(GvpSession session) {

            PinDialogPreference parentalPinDialog = new PinDialogPreference( this.handler.getActivity() );
            parentalPinDialog.setPreferenceManager( this.handler.preferenceManager );
            parentalPinDialog.setTitle( R.string.pref_parental_pin );
            parentalPinDialog.setMessageFromResource( this.messageResID );
            parentalPinDialog.hint = R.string.pref_new_parental_pin_hint;
            // The same listener class handles the next step for both new and changed pins; only oldPin
            // differs between the two.
            parentalPinDialog.setPinListener( new NewPinEntryListener( this.handler, session, this.pin ) );
            parentalPinDialog.setValidState( false );
        }
    }

    /**
     * Shows a dialog to enter a new parental pin.
     * 
     * Listens to the acknowledge/cancel from new parental pin dialog
     */
    static final class NewPinEntryListener implements PinListener {

        final ParentalPinHandler handler;

        final GvpSession session;

        /**
         * Null on the enable path. On the change path it holds the pin already verified by
         * CheckPinListener.
         */
        final String oldPin;

        NewPinEntryListener(ParentalPinHandler handler, GvpSession session, String oldPin) {
            this.handler = handler;
            this.session = session;
            this.oldPin = oldPin;
        }


        @Override
        public final void onSubmit(String newPin) {

            PinDialogPreference newPinDialog = new PinDialogPreference( this.handler.getActivity() );
            newPinDialog.setPreferenceManager( this.handler.preferenceManager );
            newPinDialog.setTitle( R.string.pref_parental_pin );
            newPinDialog.setMessageFromResource( R.string.pref_confirm_new_parental_pin_message );
            newPinDialog.hint = R.string.pref_confirm_new_parental_pin_hint;
            // The first entry is kept only in memory until the confirmation is compared with it.
            // Nothing is sent to the server at this step.
            newPinDialog.setPinListener( new ConfirmPinEntryListener( this.handler, newPin, this.oldPin, this.session ) );
            newPinDialog.setValidState( false );
        }

        @Override
        public final void onCancel() {
            }
    }

    /**
     * Check parental pin request callback.
     * Asks for a new pin when the entered one is correct, or asks again otherwise.
     */
    static final class CheckPinListener extends GvpRequestListener {

        final ParentalPinHandler handler;

        final GvpSession session;
        /**
         * The verified current pin, passed along so that the change request can supply the old pin.
         */
        final String pin;

        CheckPinListener(ParentalPinHandler handler, GvpSession session, String pin) {
            this.handler = handler;
            this.session = session;
            this.pin = pin;
        }

        @Override
        public final void onGvpRequestSuccess(Object result) {
            boolean correctPin = (Boolean)result;

            if (correctPin) {
                // Show dialog for new pin.
                PinDialogPreference newPinDialog = new PinDialogPreference( this.handler.getActivity() );
                newPinDialog.setPreferenceManager( this.handler.preferenceManager );
                newPinDialog.setTitle( R.string.pref_parental_pin );
                newPinDialog.setMessageFromResource( R.string.pref_new_parental_pin_message );
                newPinDialog.hint = R.string.pref_new_parental_pin_hint;
                // Passing the checked pin as oldPin marks this flow as a change rather than a first
                // enable.
                newPinDialog.setPinListener( new NewPinEntryListener( this.handler, this.session, this.pin ) );
                newPinDialog.setValidState( false );
            }
            else {
                // Show again the PIN dialog informing of the error
                this.handler.showParentalPinDialog( this.session, R.string.pref_parental_pin_message_check_pin_error );
            }
        }

        /**
         * A wrong pin and a failed request look the same to the user: the current-pin dialog reappears
         * on the same session with an error message.
         */
        @Override
        public final void onGvpRequestFailure(GvpException ex) {
            // Show again the PIN dialog informing of the error
            this.handler.showParentalPinDialog( this.session, R.string.pref_parental_pin_message_check_pin_error );
        }

    }

    /**
     * Change or enable current parental pin.
     * 
     * Listens to the acknowledge/cancel from confirm new pin dialog.
     */
    static final class ConfirmPinEntryListener implements PinListener {

        final ParentalPinHandler handler;

        final String newPin;

        final String oldPin;

        final GvpSession session;

        ConfirmPinEntryListener(ParentalPinHandler handler, String newPin, String oldPin, GvpSession session) {
            this.handler = handler;
            this.newPin = newPin;
            this.oldPin = oldPin;
            this.session = session;
        }

        @Override
        public final void onSubmit(String confirmPin) {

            // A null confirmPin counts as a mismatch, since equals returns false for null.
            if (this.newPin.equals(confirmPin)) {

                // A null or empty oldPin means no pin is set yet, so the enable request is used. Only
                // a verified old pin leads to a change request.
                if (this.oldPin != null && !this.oldPin.isEmpty()) {

                    // It's a pin change
                    GVPClient.executeWithListener(
                            new ChangePinRequest( this.session, PinType.PARENTALCONTROL, this.oldPin, this.newPin ),
                            new ChangePinListener( this.handler ) );
                }
                else {

                    // It's a new pin
                    GVPClient.executeWithListener(
                            new EnablePinRequest( this.session, PinType.PARENTALCONTROL, this.newPin ),
                            new EnablePinListener( this.handler ) );
                }
            }
            else {

                // Pins do not match
                PinDialogPreference pinDialog = new PinDialogPreference( this.handler.getActivity() );
                pinDialog.setPreferenceManager( this.handler.preferenceManager );
                pinDialog.setTitle( R.string.pref_parental_pin );
                pinDialog.setMessageFromResource( R.string.pref_parental_pin_message_match_pin_error );
                pinDialog.hint = R.string.pref_new_parental_pin_hint;
                // On a mismatch, the user restarts at the new-pin step. oldPin and the session are
                // kept, so a change stays a change and no new sign-in is needed.
                pinDialog.setPinListener( new NewPinEntryListener( this.handler, this.session, this.oldPin ) );
                pinDialog.setValidState( false );
            }
        }

        @Override
        public final void onCancel() {
        }
    }

    static final class ChangePinListener extends GvpRequestListener {

        final ParentalPinHandler handler;

        ChangePinListener(ParentalPinHandler handler) {
            this.handler = handler;
        }

        @Override
        public final void onGvpRequestSuccess(Object result) {
            // The server answers with a Boolean. False means the change was refused even though the
            // request itself completed, so this shows the same generic error as a failure.
            boolean changed = (Boolean)result;

            // An error has occurred. Show error message.
            if (!changed) {
                AlertDialogHelper.showGenericError( this.handler.getActivity() );
            }
        }

        @Override
        public final void onGvpRequestFailure(GvpException ex) {
            // An error has occurred. Show error message.
            AlertDialogHelper.showGenericError( this.handler.getActivity() );
        }
    }

    static final class EnablePinListener extends GvpRequestListener {

        final ParentalPinHandler handler;

        EnablePinListener(ParentalPinHandler handler) {
            this.handler = handler;
        }

        @Override
        public final void onGvpRequestSuccess(Object result) {
            Boolean enabled = (Boolean)result;

            if (enabled) {
                // Analytics records only a successful enable, so the value reported is always true.
                // Pin changes handled by ChangePinListener are never tracked.
                Analytics.getInstance().trackPinEnabled( enabled.booleanValue(), PinType.PARENTALCONTROL );
            }
            else {
                // An error has occurred. Show error message.
                AlertDialogHelper.showGenericError( this.handler.getActivity() );
            }
        }

        @Override
        public final void onGvpRequestFailure(GvpException ex) {
            // An error has occurred. Show error message.
            AlertDialogHelper.showGenericError( this.handler.getActivity() );
        }
    }
}
