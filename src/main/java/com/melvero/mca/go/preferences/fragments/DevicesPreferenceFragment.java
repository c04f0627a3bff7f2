/*
 * Builds the trusted-devices settings screen: a category filled with the account's trusted
 * devices, fetched from the GVP service, and a fixed entry for registering a new device. onCreate
 * inflates the XML, sets the titles and starts the first asynchronous load. refreshTrustedDevices
 * opens a trusted-device session, requests the device list and rebuilds the category from the
 * result. The add-device entry starts a challenge dialog with this fragment as its
 * PreferenceFragmentHost, and onDevicesChanged, the host callback, runs the same refresh again so
 * the list is rebuilt after a change.
 */
package com.melvero.mca.go.preferences.fragments;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;

import cl.movistarplay.R;

import com.melvero.mca.go.common.config.GvpConfigManager;
import com.melvero.mca.go.common.widgets.preferences.TrustedDeviceDialogPreference;
import com.melvero.mca.go.common.widgets.textsviews.DecoratorPreference;
import com.melvero.mca.go.preferences.callbacks.PreferenceFragmentHost;
import com.melvero.mca.go.preferences.handlers.ChallengeHandler;
import com.melvero.mca.go.preferences.handlers.DeviceSettingsHandler;
import com.melvero.mca.gvpclient.GVPClient;
import com.melvero.mca.gvpclient.GvpSession;
import com.melvero.mca.gvpclient.GvpSessionListener;
import com.melvero.mca.gvpclient.model.Device;
import com.melvero.mca.gvpclient.model.TrustedDevices;
import com.melvero.mca.gvpclient.request.GvpRequestListener;
import com.melvero.mca.gvpclient.request.trusteddevice.GetTrustedDevicesRequest;
import com.melvero.mca.gvpclient.throwables.gvp.GvpException;

import java.util.regex.Pattern;

public class DevicesPreferenceFragment extends BasePreferenceFragment implements PreferenceFragmentHost
{
    static final String TAG = DevicesPreferenceFragment.class.getSimpleName();

    /**
     * Matches the whole string, so only three-digit type ids whose first digit is 2 to 7 pass, and
     * the lookaheads then reject 306, 402 and 403; for example 205 and 799 match, while 306, 120
     * and 2050 do not.
     */
    static final Pattern DEVICE_TYPE_PATTERN = Pattern.compile("^(?!306)(?!402)(?!403)[234567][0-9]{2}");
    
    // ACTIVITY

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // An anonymous listener's `this` is the listener itself, so the fragment is captured here
        // to be passed to the ChallengeHandler.
        final DevicesPreferenceFragment fragment = this;
    
        addPreferencesFromResource(R.xml.preferences_manage_devices);
        
        // The category starts with its XML children; refreshTrustedDevices replaces them once the
        // device list arrives, not during onCreate.
        Preference category = findPreference("key_trusted_devices_category");
        category.setTitle(R.string.pref_category_trusted_devices);
        refreshTrustedDevices();
        
        category = findPreference("key_new_trusted_device_category");
        category.setTitle(R.string.pref_category_new_trusted_device);
            
        Preference addDevicePreference = findPreference("key_new_trusted_device");
        addDevicePreference.setTitle(R.string.pref_new_trusted_device);
        addDevicePreference.setSummary(R.string.pref_new_trusted_device_summary);
        addDevicePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
        {
            @Override
            public boolean onPreferenceClick(final Preference preference)
            {
                // A new handler is built on every click, with the fragment as host, so no dialog
                // state carries over between clicks.
                new ChallengeHandler(getActivity(), getPreferenceManager(), fragment).showChallengeDialog(-1);
                // Returning false reports the click as not consumed, so the framework's default
                // handling of the preference still runs.
                return false;
            }
        });
    }
    
    /**
     * Busca y carga los dispositivos que figuran 
     * como autorizados en la venta
     * de preferencias de Dispositivos.
     */
    private void refreshTrustedDevices()
    {
        // Looked up once and captured as final so the nested callbacks can rebuild this same
        // category when the response arrives.
        final PreferenceCategory category = (PreferenceCategory) findPreference("key_trusted_devices_category");
        
        // The request needs a session, so the list is fetched only from onSessionReady; a session
        // error ends the refresh without changing the screen.
        GVPClient.signInTrustedDevice(getActivity(), new GvpSessionListener()
        {
            @Override
            public void onSessionReady(GvpSession session)
            {
                GetTrustedDevicesRequest request = new GetTrustedDevicesRequest(session);
                
                GVPClient.executeWithListener(request, new GvpRequestListener()
                {
                    @Override
                    public void onGvpRequestSuccess(Object data)
                    {                        
                        // The listener receives the result as Object, and this request's payload
                        // is cast to TrustedDevices here.
                        TrustedDevices trustedDevices = (TrustedDevices) data;
                        
                        // The callback can arrive after the fragment has been detached, and
                        // getActivity() is then null. A missing device list skips the rebuild,
                        // so entries from an earlier load remain.
                        if (getActivity() != null && trustedDevices != null && trustedDevices.devices != null)
                        {                         
                            // Category already added > clear it
                            category.removeAll();
                            
                            // removeAll also drops the explanatory header, so it is added back
                            // first on every rebuild, keeping it above the device entries.
                            DecoratorPreference headerPref = new DecoratorPreference(getActivity());
                            headerPref.setSummary(R.string.pref_category_trusted_devices_summary);
                            category.addPreference(headerPref);
                            
                            for (final Device device : trustedDevices.devices)
                            {
                                // A device is listed only when enabled equals 1 and its type id,
                                // turned into a string, matches DEVICE_TYPE_PATTERN; e.g. an
                                // enabled device of type 403 is left out.
                                if (device.enabled == 1 && DEVICE_TYPE_PATTERN.matcher(""+device.deviceTypeId).matches())
                                {
                                    DecoratorPreference preference = new DecoratorPreference(getActivity());
                                    preference.setTitle(device.friendlyName);

                                    preference.setOnPreferenceClickListener(new android.preference.Preference.OnPreferenceClickListener()
                                    {
                                        @Override
                                        public boolean onPreferenceClick(Preference pref)
                                        {
                                            String logMessage = "[addTrustedDevices.onPreferenceClick] " + device.friendlyName;
                                            
                                            // Each click builds a fresh handler and dialog bound
                                            // to the clicked device, captured as final from the
                                            // loop.
                                            DeviceSettingsHandler deviceSettingsHandler = new DeviceSettingsHandler(getActivity(), getPreferenceManager(), DevicesPreferenceFragment.this);
                                            TrustedDeviceDialogPreference dialogPreference = new TrustedDeviceDialogPreference(deviceSettingsHandler.getActivity());
                                            dialogPreference.setPreferenceManager(deviceSettingsHandler.preferenceManager);
                                            if (device != null)
                                            {
                                                dialogPreference.device = device;
                                                // Mark the entry that belongs to this device
                                                String currentDeviceId = GvpConfigManager.INSTANCE.getDeviceInfo().deviceId;
                                                // deviceId is the receiver of equals, so a null
                                                // current id simply leaves showWarning false.
                                                if (dialogPreference.device.deviceId.equals(currentDeviceId))
                                                {
                                                    dialogPreference.showWarning = true;
                                                }
                                            }
                                            // The dialog reports its outcome through a listener
                                            // that wraps the same handler used to build it.
                                            dialogPreference.listener = new DeviceSettingsHandler.DeviceDialogListener(deviceSettingsHandler);
                                            dialogPreference.showDialogNoAutofill();
                                            return false;
                                        }
                                    });
                                    
                                    category.addPreference(preference);
                                }
                            }
                        }
                    }
                    
                    // A failed request changes nothing, so the entries shown before the call
                    // remain.
                    @Override
                    public void onGvpRequestFailure(GvpException e)
                    {
                    }
                });
            }
            
            @Override
            public void onSessionError(GvpException exception)
            {
            }
        });
    }

    /**
     * Reloads the whole list from the server, not only the entry that changed.
     */
    @Override
    public void onDevicesChanged()
    {
        refreshTrustedDevices();
    }
}
