package com.melvero.mca.gvpclient.model.config;

import com.google.api.client.util.Key;

/**
 * The remote configuration (GetKeyValues): the GLOBAL and GVPPLAYER components and one component
 * per kind of Android device. androidKeyValues is the one of this device, picked when the response
 * arrives.
 */
public class KeyValues {

    @Key("GLOBAL")
    public Global global;

    @Key("GVPPLAYER")
    public PlayerSettings player;

    @Key("ANDROIDTV")
    public AndroidKeyValues stbAndroid;

    @Key("SPHANDROID")
    public AndroidKeyValues sphAndroid;

    @Key("TABANDROID")
    public AndroidKeyValues tabAndroid;

    public AndroidKeyValues androidKeyValues;

    @Override
    public String toString() {
        return "KeyValues{global=" + global + ", player=" + player + ", stbAndroid=" + stbAndroid + ", sphAndroid=" + sphAndroid
                + ", tabAndroid=" + tabAndroid + '}';
    }
}
