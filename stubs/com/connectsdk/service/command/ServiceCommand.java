/*
 * Stand-in for ConnectSDK (com.connectsdk, not served): one request to a device service. Without
 * a payload it is a GET, with one a POST, unless the HTTP method is set.
 */
package com.connectsdk.service.command;

import com.connectsdk.service.DeviceService;
import com.connectsdk.service.capability.listeners.ResponseListener;

public class ServiceCommand<T extends ResponseListener<?>> {
    private final DeviceService service;
    private final String target;
    private final Object payload;
    private final T responseListener;
    private String httpMethod;

    public ServiceCommand(DeviceService service, String target, Object payload, T responseListener) {
        this.service = service;
        this.target = target;
        this.payload = payload;
        this.responseListener = responseListener;
        this.httpMethod = payload == null ? "GET" : "POST";
    }

    public DeviceService getService() { return service; }
    public String getTarget() { return target; }
    public Object getPayload() { return payload; }
    public T getResponseListener() { return responseListener; }
    public String getHttpMethod() { return httpMethod; }
    public void setHttpMethod(String httpMethod) { this.httpMethod = httpMethod; }
}
