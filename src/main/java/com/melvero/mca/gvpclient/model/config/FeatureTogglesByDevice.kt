/*
 * Holds feature toggles per device type, each a nullable map read through @Key. Two helpers answer
 * per-device queries and treat a missing map or a missing device entry as disabled.
 */
package com.melvero.mca.gvpclient.model.config

import com.google.api.client.util.Key

import java.util.HashMap

class FeatureTogglesByDevice {

    @Key("BLACKOUTS_ENABLED")
    var blackoutsEnabled: HashMap<String, Boolean>? = null

    @Key("CHANNEL_MAPS_FILTER_ENABLED")
    var channelMapsFilterEnabled: HashMap<String, Boolean>? = null

    @Key("EVENTS_WITHOUT_AGERATING_ENABLED")
    var eventsWithoutAgeRatingEnabled: HashMap<String, Boolean>? = null

    @Key("FORBIDDEN_TECHNOLOGY_SCHEDULES_ENABLED")
    var forbiddenTechnology: HashMap<String, Boolean>? = null

    /**
     * A null map and an unknown key both give false. For example, {"a": true} queried with "b"
     * returns false.
     */
    fun isChannelMapsFilterEnabled(deviceType: String) : Boolean = channelMapsFilterEnabled?.get(deviceType) ?: false

    fun areEventsWithoutAgeRatingEnabled(deviceType: String) : Boolean = eventsWithoutAgeRatingEnabled?.get(deviceType) ?: false

    /**
     * The blackouts and forbidden-technology maps have no helper and are read directly from the
     * fields.
     */
    override fun toString(): String {
        return "FeatureTogglesByDevice(forbiddenTechnology=$forbiddenTechnology," +
                " blackoutsEnabled= $blackoutsEnabled, channelMapsFilterEnabled=$channelMapsFilterEnabled,eventsWithoutAgeRatingEnabled=$eventsWithoutAgeRatingEnabled)"
    }


}
