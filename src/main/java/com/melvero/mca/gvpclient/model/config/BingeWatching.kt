/*
 * Holds binge-watching configuration. The Google HTTP client's @Key binds each field to the named
 * key, and a field keeps its initializer when its key is absent.
 */
package com.melvero.mca.gvpclient.model.config

import com.google.api.client.util.Key

class BingeWatching {

    @Key("BINGE_WATCHING_ENABLED")
    var bingeWatchingEnabled = false

    @Key("BINGE_WATCHING_AUTOPLAY")
    var bingeWatchingAutoPlay = true

    @Key("BINGE_WATCHING_POPUP_DURATION")
    var bingeWatchingPopUpDuration = 10

    /**
     * VOD, LND and PVR each get their own credits percentage, and each defaults to 100.
     */
    @Key("BINGE_WATCHING_DEFAULT_CREDITS_TIME_PERCENTAGE_VOD")
    var bingeWatchingCreditsTimePercentageVOD = 100

    @Key("BINGE_WATCHING_DEFAULT_CREDITS_TIME_PERCENTAGE_LND")
    var bingeWatchingCreditsTimePercentageLND = 100

    @Key("BINGE_WATCHING_DEFAULT_CREDITS_TIME_PERCENTAGE_PVR")
    var bingeWatchingCreditsTimePercentagePVR = 100

    override fun toString(): String {
        return "BingeWatching(bingeWatchingEnabled=$bingeWatchingEnabled, bingeWatchingAutoPlay=$bingeWatchingAutoPlay, bingeWatchingPopUpDuration=$bingeWatchingPopUpDuration, bingeWatchingCreditsTimePercentageVOD=$bingeWatchingCreditsTimePercentageVOD, bingeWatchingCreditsTimePercentageLND=$bingeWatchingCreditsTimePercentageLND, bingeWatchingCreditsTimePercentagePVR=$bingeWatchingCreditsTimePercentagePVR)"
    }

    /**
     * These constants repeat the field initializers, but the fields use literals, so changing a
     * constant leaves the field defaults as they are.
     */
    companion object {
        const val DEFAULT_CREDITS_TIME_PERCENTAGE: Int = 100
        const val DEFAULT_POP_UP_DURATION: Int = 10
    }

}
