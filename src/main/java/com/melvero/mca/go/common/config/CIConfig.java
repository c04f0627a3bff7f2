package com.melvero.mca.go.common.config;

/**
 * Values a build may set: a base URL override and whether the EPG shows channels the user has no
 * subscription for ("true"/"false"). Empty or null when the build sets none.
 */
public final class CIConfig {
    public static String BASE_URL = null;
    public static String ENABLE_EPG_NON_SUBSCRIBED_CHANNELS = "";

    private CIConfig() {
    }
}
