/*
 * Stand-in for ConnectSDK (com.connectsdk, not served): a way of finding device services on the
 * network, run by the DiscoveryManager. It is built with its no-argument constructor.
 */
package com.connectsdk.discovery;

public interface DiscoveryProvider {
    void start();

    void stop();

    void addListener(DiscoveryProviderListener listener);
}
