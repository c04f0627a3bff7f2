/*
 * Checks that deleting a trusted device through the device settings handler's dialog listener
 * removes that device on the backend while the current device stays trusted. Setup signs in twice
 * on the shared client with different device ids, so the backend trusts two devices and the
 * session in use belongs to the second. The test finds the other device in the trusted list, hands
 * it to the listener, and waits until the handler calls its change callback. It then reads the
 * list again. The private helper turns the callback-based trusted devices request into a blocking
 * call by polling a one-element array until either callback fills it.
 */
package com.melvero.mca.go.preferences.handlers;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.preference.PreferenceManager;

import com.melvero.mca.go.common.config.GvpConfigManager;
import com.melvero.mca.gvpclient.GVPClient;
import com.melvero.mca.gvpclient.GvpBackendHarness;
import com.melvero.mca.gvpclient.model.Device;
import com.melvero.mca.gvpclient.model.TrustedDevices;
import com.melvero.mca.gvpclient.request.GvpRequestListener;
import com.melvero.mca.gvpclient.request.trusteddevice.GetTrustedDevicesRequest;
import com.melvero.mca.gvpclient.throwables.gvp.GvpException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** Removing a trusted device from the settings: the backend forgets it and the screen is told. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceSettingsHandlerTest {
    /**
     * Device id used only for the first sign-in; the test later finds that device in the trusted
     * list by this value.
     */
    private static final String OTHER_DEVICE = "mca-test-other-device";

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = GvpBackendHarness.start();
        // Signing in from another device trusts it, then the test goes on from its own device.
        GvpConfigManager.INSTANCE.getClient().deviceId = OTHER_DEVICE;
        GvpBackendHarness.signIn(app);
        // The id is switched back before the second sign-in, so the session the test acts from
        // belongs to this device, which the end of the test expects to stay trusted.
        GvpConfigManager.INSTANCE.getClient().deviceId = "mca-test-device";
        GvpBackendHarness.signIn(app);
    }

    @After
    public void tearDown() throws Exception {
        GvpBackendHarness.stop();
    }

    @Test
    public void aRemovedDeviceLeavesTheUsersTrustedDevices() throws Exception {
        Device other = null;
        // other stays null if the first sign-in left no trusted entry with that id, and the
        // assertion below stops the test there.
        for (Device device : devices()) if (OTHER_DEVICE.equals(device.deviceId)) other = device;
        assertTrue(other != null);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array lets the lambda set the flag, since a local captured by a lambda
        // must be effectively final.
        boolean[] changed = new boolean[1];
        // The third argument is the callback the handler runs when the device list changes; the
        // test waits on it rather than on a fixed delay.
        DeviceSettingsHandler handler = new DeviceSettingsHandler(activity, new PreferenceManager(activity, 100), () -> changed[0] = true);
        new DeviceSettingsHandler.DeviceDialogListener(handler).onDeleteDevice(other);
        // Waiting for the callback ensures the delete request has finished before the list is read
        // again.
        GvpBackendHarness.await(() -> changed[0]);

        boolean stillThere = false;
        boolean ownStays = false;
        for (Device device : devices()) {
            // With |= each flag stays true once any entry matches, so the order of the devices
            // does not matter.
            stillThere |= OTHER_DEVICE.equals(device.deviceId);
            ownStays |= "mca-test-device".equals(device.deviceId);
        }
        assertFalse(stillThere);
        assertTrue(ownStays);
    }

    private List<Device> devices() throws Exception {
        // Holds either the TrustedDevices or the GvpException, whichever callback runs; the wait
        // below ends as soon as it is non-null.
        Object[] result = new Object[1];
        GVPClient.executeWithListener(new GetTrustedDevicesRequest(GVPClient.getSession()), new GvpRequestListener<TrustedDevices>() {
            @Override
            public void onGvpRequestSuccess(TrustedDevices devices) {
                result[0] = devices;
            }

            @Override
            public void onGvpRequestFailure(GvpException error) {
                result[0] = error;
            }
        });
        GvpBackendHarness.await(() -> result[0] != null);
        // A failure is rethrown, so the test fails with the backend's error rather than with a
        // ClassCastException on the next line.
        if (result[0] instanceof GvpException) throw (GvpException) result[0];
        return ((TrustedDevices) result[0]).devices;
    }
}
