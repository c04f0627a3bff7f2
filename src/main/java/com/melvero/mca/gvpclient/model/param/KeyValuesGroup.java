package com.melvero.mca.gvpclient.model.param;

/**
 * Groups of the remote configuration (key values). The name is the one sent in the groups
 * parameter and the key of the group inside each component of the response.
 */
public enum KeyValuesGroup {
    CHANNELMAP,
    ANALYTICS,
    DEFAULTSETTINGS,
    PLAYER,
    RESUME,
    LANGUAGE_ORDER,
    GENERAL,
    SIA,
    RECOMM,
    RECOMM_STATUS,
    PLAYBACK,
    NETFLIX,
    SSO,
    INAPP,
    SUBSCRIPTIONS,
    COMMERCIAL_OFFER,
    D2P,
    FEATURE_TOGGLES,
    BINGE_WATCHING,
    AMAZON,
    UPDATE,
    AUTH,
    AURA,
    DIAL,
    BFF,
    FEATURE_TOGGLES_BY_DEVICE
}
