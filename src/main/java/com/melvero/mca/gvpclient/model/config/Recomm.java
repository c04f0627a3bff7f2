/*
 * Holds endpoint strings, a UxRefDeviceType and an entry-point map read from the configuration
 * keys named in the @Key annotations. getContentWiseUrl picks the entry-point value for a device
 * type and falls back to the map's "default" entry.
 */
package com.melvero.mca.gvpclient.model.config;

import com.google.api.client.util.Key;

import java.util.HashMap;

public class Recomm {

    /** The TAG tag. */
    private static final String TAG = "Recomm";
    /** The Default tag. */
    private static final String DEFAULT_KEY = "default";


    @Key(value = "UXREF_DEVICE_TYPE")
    public UxRefDeviceType uxrefDeviceType;

    @Key(value = "UXR_SEARCH_GHOST")
    public String uxrSearchGhost;

    @Key(value = "UXR_SEARCH")
    public String uxSearch;

    @Key(value = "UXR_VOD_SIMILAR")
    public String uxrVoDSimilar;

    @Key(value = "UXR_LIVE_NOW")
    public String uxLiveNow;

    @Key(value = "UXR_AUTOCOMPLETE")
    public String uxrAutocomplete;

    @Key(value = "UXR_SIMILAR")
    public String uxrSimilar;

    @Key(value = "UXR_DASHBOARD")
    public String uxrDashboard;

    @Key(value = "UXR_SUBSCRIPTION_PAGE")
    public String uxrSubscriptionPage;

    /**
     * Keys are device types as decimal text, or "default" for the fallback value.
     */
    @Key(value = "RAP_ENTRY_POINT")
    public HashMap<String, String> rapEntryPoint;
    
    @Override
    public String toString() {
        return "RECOMM [uxrefDeviceType=" + uxrefDeviceType + ", uxrSearchGhost=" + uxrSearchGhost + ", uxSearch=" + uxSearch
                + ", uxrVoDSimilar=" + uxrVoDSimilar + ", uxLiveNow=" + uxLiveNow + ", uxrAutocomplete=" + uxrAutocomplete
                + ", rapEntryPoint=" + rapEntryPoint + "]";
    }

    /**
     * An exact match returns at once, so the default cannot override it. With
     * {"default":"u0","12":"u1"}, type 12 gives "u1" and type 3 gives "u0". A null or empty map
     * gives null, and so does a map with no match and no default.
     */
    public String getContentWiseUrl(final int contentWiseDeviceType) {
		String returnValue = null;
		String returnDefault = null;
		if (rapEntryPoint != null && !rapEntryPoint.isEmpty()) {
			String contentWiselParam = String.valueOf(contentWiseDeviceType);
			for (String contentWiseTypeKey : rapEntryPoint.keySet()) {
				String contentWiseTypeValue = rapEntryPoint.get(contentWiseTypeKey);
				if (contentWiselParam.equals(contentWiseTypeKey)) {
					return contentWiseTypeValue;
				} else if (contentWiseTypeKey.equals(DEFAULT_KEY)) {
					returnDefault = contentWiseTypeValue;
				}
			}

			// No exact match: fall back to the default entry
			returnValue = returnDefault;
		}
		return returnValue;
    }

}
