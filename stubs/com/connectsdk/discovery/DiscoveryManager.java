/*
 * Stand-in for ConnectSDK (com.connectsdk, not served): runs the registered discovery providers
 * and turns each service they find into a ConnectableDevice (one per IP address) holding an
 * instance of the device service class registered for that provider; the search starts again
 * when the Wi-Fi network connects.
 */
package com.connectsdk.discovery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.service.DeviceService;
import com.connectsdk.service.command.ServiceCommandError;
import com.connectsdk.service.config.ServiceDescription;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class DiscoveryManager implements DiscoveryProviderListener {
    public enum PairingLevel { OFF, ON }

    private static DiscoveryManager instance;

    private final Map<Class<? extends DiscoveryProvider>, DiscoveryProvider> providers = new LinkedHashMap<>();
    private final Map<DiscoveryProvider, Class<? extends DeviceService>> serviceClasses = new ConcurrentHashMap<>();
    /**
     * Entries are only ever added, so listeners never get onDeviceRemoved, unlike the library,
     * which drops a device and reports it when its services are lost.
     */
    private final Map<String, ConnectableDevice> devices = new ConcurrentHashMap<>();
    private final List<DiscoveryManagerListener> listeners = new CopyOnWriteArrayList<>();
    private PairingLevel pairingLevel = PairingLevel.OFF;

    private DiscoveryManager() {
    }

    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new DiscoveryManager();
            // As the library does, the search starts again when the Wi-Fi network connects.
            context.getApplicationContext().registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                    if (info != null && info.isConnected()) instance.start();
                }
            }, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        }
    }

    public static synchronized DiscoveryManager getInstance() {
        // In this stub an IllegalStateException is thrown, unlike the library, which throws an
        // Error.
        if (instance == null) throw new IllegalStateException("Call DiscoveryManager.init(Context) first");
        return instance;
    }

    public synchronized void registerDeviceService(Class<? extends DeviceService> serviceClass,
                                                   Class<? extends DiscoveryProvider> providerClass) {
        DiscoveryProvider provider = providers.get(providerClass);
        if (provider == null) {
            try {
                provider = providerClass.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("Can't build " + providerClass, e);
            }
            provider.addListener(this);
            providers.put(providerClass, provider);
        }
        serviceClasses.put(provider, serviceClass);
    }

    public void setPairingLevel(PairingLevel pairingLevel) { this.pairingLevel = pairingLevel; }

    public void addListener(DiscoveryManagerListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public synchronized List<DiscoveryProvider> getDiscoveryProviders() { return new ArrayList<>(providers.values()); }

    public void start() {
        for (DiscoveryProvider provider : getDiscoveryProviders()) provider.start();
    }

    public void stop() {
        for (DiscoveryProvider provider : getDiscoveryProviders()) provider.stop();
    }

    @Override
    public void onServiceAdded(DiscoveryProvider provider, ServiceDescription description) {
        Class<? extends DeviceService> serviceClass = serviceClasses.get(provider);
        if (serviceClass == null || description.getIpAddress() == null) return;
        DeviceService service;
        try {
            service = serviceClass.getConstructor(ServiceDescription.class).newInstance(description);
        } catch (ReflectiveOperationException e) {
            onServiceDiscoveryFailed(provider, new ServiceCommandError(-1, String.valueOf(e)));
            return;
        }
        ConnectableDevice device;
        boolean added;
        synchronized (devices) {
            device = devices.get(description.getIpAddress());
            added = device == null;
            if (added) {
                device = new ConnectableDevice(description);
                devices.put(description.getIpAddress(), device);
            } else {
                device.setServiceDescription(description);
            }
            device.addService(service);
        }
        for (DiscoveryManagerListener listener : listeners) {
            if (added) listener.onDeviceAdded(this, device);
            else listener.onDeviceUpdated(this, device);
        }
    }

    @Override
    public void onServiceDiscoveryFailed(DiscoveryProvider provider, ServiceCommandError error) {
        for (DiscoveryManagerListener listener : listeners) listener.onDiscoveryFailed(this, error);
    }
}
