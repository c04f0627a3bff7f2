/*
 * Stand-in for ConnectSDK (com.connectsdk, not served): the answer to a command.
 */
package com.connectsdk.service.capability.listeners;

import com.connectsdk.service.command.ServiceCommandError;

public interface ResponseListener<T> {
    void onSuccess(T response);

    void onError(ServiceCommandError error);
}
