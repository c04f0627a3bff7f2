/*
 * Stand-in for ConnectSDK (com.connectsdk, not served): a failed command, with the HTTP status or
 * -1 when the device could not be reached.
 */
package com.connectsdk.service.command;

public class ServiceCommandError extends Exception {
    private final int code;

    public ServiceCommandError(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
