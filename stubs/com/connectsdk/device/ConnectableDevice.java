/*
 * Stand-in for ConnectSDK (com.connectsdk, not served): a device found on the network with the
 * services it speaks. Connecting connects each service and then reports the device ready;
 * disconnecting a connected device reports it disconnected.
 */
package com.connectsdk.device;

import com.connectsdk.service.DeviceService;
import com.connectsdk.service.config.ServiceDescription;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ConnectableDevice {
    private final Map<String, DeviceService> services = new ConcurrentHashMap<>();
    private final List<ConnectableDeviceListener> listeners = new CopyOnWriteArrayList<>();
    private ServiceDescription serviceDescription;
    private DeviceService.PairingType pairingType;
    private boolean connected;

    public ConnectableDevice(ServiceDescription serviceDescription) {
        this.serviceDescription = serviceDescription;
    }

    public String getId() { return serviceDescription.getUUID(); }
    public String getIpAddress() { return serviceDescription.getIpAddress(); }
    public String getFriendlyName() { return serviceDescription.getFriendlyName(); }
    public String getModelName() { return serviceDescription.getModelName(); }
    public ServiceDescription getServiceDescription() { return serviceDescription; }

    public void setServiceDescription(ServiceDescription serviceDescription) {
        if (serviceDescription != null) this.serviceDescription = serviceDescription;
    }

    public DeviceService.PairingType getPairingType() { return pairingType; }
    public void setPairingType(DeviceService.PairingType pairingType) { this.pairingType = pairingType; }

    public void addService(DeviceService service) { services.put(service.getServiceName(), service); }

    public DeviceService getServiceByName(String name) { return services.get(name); }

    public boolean hasCapability(String capability) {
        for (DeviceService service : services.values()) if (service.hasCapability(capability)) return true;
        return false;
    }

    public void addListener(ConnectableDeviceListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removeListener(ConnectableDeviceListener listener) { listeners.remove(listener); }

    /**
     * This stub reports the device ready right after asking each service to connect, and it
     * connects services that are already connected again; in ConnectSDK, connect skips connected
     * services and readiness follows the services' connection callbacks.
     */
    public void connect() {
        for (DeviceService service : services.values()) service.connect();
        synchronized (this) { connected = true; }
        for (ConnectableDeviceListener listener : listeners) listener.onDeviceReady(this);
    }

    public void disconnect() {
        synchronized (this) {
            if (!connected) return;
            connected = false;
        }
        for (DeviceService service : services.values()) service.disconnect();
        for (ConnectableDeviceListener listener : listeners) listener.onDeviceDisconnected(this);
    }

    @Override
    public String toString() {
        return "ConnectableDevice{" + getFriendlyName() + " " + getIpAddress() + "}";
    }
}
