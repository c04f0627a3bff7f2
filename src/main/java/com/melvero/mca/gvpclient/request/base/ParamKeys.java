package com.melvero.mca.gvpclient.request.base;

import java.util.Arrays;
import java.util.List;

/**
 * Parameter keys whose values keep their case when the request query is signed.
 */
public interface ParamKeys {

    /**
     * Exact, case-sensitive key match; listed values skip lowercasing in TokenRequest.buildQuery.
     */
    List<String> protectedKeys = Arrays.asList("pin", "deviceId", "newPin", "userName", "password", "tokenErrorUrl",
            "channelCallLetter", "trustedDeviceId", "friendlyName", "programName", "notificationToken",
            "currentPassword", "newPassword", "eventData");
}
