package com.melvero.mca.go.player.playback;

import org.json.JSONObject;

/**
 * Clase utilizada para encapsular pequenos métodos inmutables.
 * Especialmente útiles en el parseo de json.
 */
public final class JsonHelper {

    //Valor por defecto
    public static int unsetValue = -1;
    public static String defaultLabel =  "UNKNOWN";

    /**
     * Método aproximiativo de json.optString()
     * @param jsonObject json a parsear.
     * @param key key del objeto.
     * @return String
     */
    public static String optStringValue(JSONObject jsonObject, String key) {
        // JSONObject.optString returns an empty string, not null, when the key is absent.
        return jsonObject.optString(key);
    }
}
