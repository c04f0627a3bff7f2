package com.melvero.mca.go;

import com.melvero.mca.go.common.config.Config;

import java.util.HashMap;

/**
 * The countries the app serves, by ISO code, each with the GVP instance ("instanceid") it uses.
 * Each code has a string resource "country_" + code with its name.
 */
public final class CountryRegistry {

    public static final HashMap<String, HashMap<String, String>> countries = new HashMap<>();

    static {
        HashMap<String, String> chile = new HashMap<>();
        chile.put("instanceid", Config.appId);
        countries.put("CL", chile);
    }

    private CountryRegistry() { }
}
