/*
 * Stand-in for ConnectSDK (com.connectsdk, not served): what a discovery provider learned about a
 * device service: its address, identity and, for DIAL, the application URL.
 */
package com.connectsdk.service.config;

/**
 * This stub holds only these six values, while ConnectSDK's ServiceDescription also carries the
 * service id and the port.
 */
public class ServiceDescription {
    private String uuid;
    private String ipAddress;
    private String friendlyName;
    private String manufacturer;
    private String modelName;
    private String applicationURL;

    public String getUUID() { return uuid; }
    public void setUUID(String uuid) { this.uuid = uuid; }
    public String getIpAddress() { return ipAddress; }
    public void setIpAddress(String ipAddress) { this.ipAddress = ipAddress; }
    public String getFriendlyName() { return friendlyName; }
    public void setFriendlyName(String friendlyName) { this.friendlyName = friendlyName; }
    public String getManufacturer() { return manufacturer; }
    public void setManufacturer(String manufacturer) { this.manufacturer = manufacturer; }
    public String getModelName() { return modelName; }
    public void setModelName(String modelName) { this.modelName = modelName; }
    public String getApplicationURL() { return applicationURL; }
    public void setApplicationURL(String applicationURL) { this.applicationURL = applicationURL; }

    @Override
    public String toString() {
        return "ServiceDescription{" + friendlyName + " " + ipAddress + " " + uuid + "}";
    }
}
