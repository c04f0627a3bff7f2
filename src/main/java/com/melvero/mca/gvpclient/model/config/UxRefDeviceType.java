package com.melvero.mca.gvpclient.model.config;

import com.google.api.client.util.Key;

/**
 * Device key the recommendation references use, for each kind of device.
 */
public class UxRefDeviceType {

    @Key("STB")
    public String stb;

    @Key("TABLET")
    public String tablet;

    @Key("PHONE")
    public String phone;

    @Override
    public String toString() {
        return "UxRefDeviceType{stb=" + stb + ", tablet=" + tablet + ", phone=" + phone + '}';
    }
}
