/*
 * Removes a trusted device when the user deletes it from a device dialog, and passes the dialog's
 * warning confirmation on as an app-wide exit event. Deletion runs in two asynchronous steps: a
 * trusted-device sign-in, then a remove request built from that session and the chosen device.
 * Success tells the host that the device list changed, and a sign-in or request failure shows a
 * generic error alert.
 */
package com.melvero.mca.go.preferences.handlers;

import android.app.Activity;
import android.preference.PreferenceManager;

import com.melvero.mca.go.common.dialog2.AlertDialogHelper;
import com.melvero.mca.go.common.widgets.preferences.listeners.TrustedDeviceListener;
import com.melvero.mca.go.events.ExitEvent;
import com.melvero.mca.go.preferences.callbacks.PreferenceFragmentHost;
import com.melvero.mca.gvpclient.GVPClient;
import com.melvero.mca.gvpclient.GvpSession;
import com.melvero.mca.gvpclient.GvpSessionListener;
import com.melvero.mca.gvpclient.model.Device;
import com.melvero.mca.gvpclient.request.GvpRequestListener;
import com.melvero.mca.gvpclient.request.trusteddevice.RemoveTrustedDeviceRequest;
import com.melvero.mca.gvpclient.throwables.gvp.GvpException;

import org.greenrobot.eventbus.EventBus;

import java.lang.ref.WeakReference;

/**
 * <pre>
 * Manage Remove Trusted Device action
 * </pre>
 */
public class DeviceSettingsHandler {

    static final String TAG = "a";

    /**
     * Weak so the activity can be collected while a request is pending; getActivity then returns
     * null.
     */
    private final WeakReference<Activity> activityRef;

    public final PreferenceManager preferenceManager;

    /**
     * Held strongly, unlike the weak activity reference, and null-checked only when the removal
     * succeeds.
     */
    final PreferenceFragmentHost callback;

    public DeviceSettingsHandler( Activity owner, PreferenceManager preferenceManager,
                           PreferenceFragmentHost callback ) {

        this.activityRef = new WeakReference<>( owner );
        this.preferenceManager = preferenceManager;
        this.callback = callback;
    }

    public final Activity getActivity() {
        return this.activityRef != null ? this.activityRef.get() : null;
    }

    /**
     * Show Device listener callback
     */
    public static final class DeviceDialogListener implements TrustedDeviceListener {

        final DeviceSettingsHandler handler;

        public DeviceDialogListener(DeviceSettingsHandler handler) {
            this.handler = handler;
        }

        @Override
        public final void onDeleteDevice(Device device) {

            GVPClient.signInTrustedDevice( this.handler.getActivity(), new RemoveDeviceSessionListener( handler, device ) );
        }

        @Override
        public final void onWarningConfirmed() {
            // Posted to the default EventBus; what exiting means is left to whichever subscribers
            // handle ExitEvent.
            EventBus.getDefault().post( new ExitEvent() );
        }
    }

    /**
     * Show Device listener callback on successfully
     */
    static final class RemoveDeviceSessionListener implements GvpSessionListener {

        /**
         * The handler and device are kept until the session arrives, since the remove request can
         * only be built then.
         */
        final DeviceSettingsHandler handler;

        final Device device;

        RemoveDeviceSessionListener(DeviceSettingsHandler handler, Device device) {
            this.handler = handler;
            this.device = device;
        }

        @Override
        public final void onSessionError(GvpException exception) {
            AlertDialogHelper.showGenericError( this.handler.getActivity() );
        }

        @Override
        public final void onSessionReady(GvpSession session) {

            // String concatenation turns deviceTypeId into its text form, so a numeric 3 becomes
            // "3"; deviceId is passed as given.
            GVPClient.executeWithListener(
                    new RemoveTrustedDeviceRequest( session, this.device.deviceTypeId + "", this.device.deviceId),
                    new RemoveDeviceListener( this.handler ) );
        }
    }

    /**
     * Remove Trusted Device request callback
     */
    static final class RemoveDeviceListener extends GvpRequestListener {

        final DeviceSettingsHandler handler;

        RemoveDeviceListener(DeviceSettingsHandler handler) {
            this.handler = handler;
        }

        /**
         * Any success result notifies the host; the result object itself is not inspected.
         */
        @Override
        public final void onGvpRequestSuccess(Object result) {
            // Notify changes
            if (this.handler.callback != null) {
                this.handler.callback.onDevicesChanged();
            }
        }

        @Override
        public final void onGvpRequestFailure(GvpException e) {
            AlertDialogHelper.showGenericError( this.handler.getActivity() );
        }
    }
}
