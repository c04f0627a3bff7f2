/*
 * Stand-in for ConnectSDK (com.connectsdk, not served): a protocol a device speaks, with the
 * capabilities it found on the device.
 */
package com.connectsdk.service;

import com.connectsdk.service.config.ServiceDescription;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class DeviceService {
    public enum PairingType { NONE, FIRST_SCREEN, PIN_CODE, MIXED }

    private final ServiceDescription serviceDescription;
    private final List<String> capabilities = new CopyOnWriteArrayList<>();
    private volatile boolean connected;

    protected DeviceService(ServiceDescription serviceDescription) {
        this.serviceDescription = serviceDescription;
    }

    public abstract String getServiceName();

    public ServiceDescription getServiceDescription() { return serviceDescription; }

    public void connect() { connected = true; }

    public void disconnect() { connected = false; }

    public boolean isConnected() { return connected; }

    public boolean hasCapability(String capability) { return capabilities.contains(capability); }

    protected void addCapability(String capability) {
        if (!capabilities.contains(capability)) capabilities.add(capability);
    }
}
