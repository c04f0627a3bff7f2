package com.melvero.mca.go.liveplayable

import com.melvero.mca.go.analytics.Breadcrumb
import com.melvero.mca.gvpclient.database.EpgDatabase
import com.melvero.mca.gvpclient.model.LiveChannel
import com.melvero.mca.gvpclient.model.LiveSchedule
import org.koin.core.KoinComponent
import org.koin.core.get

/***
 * <P>
 *     This builder creates [LivePlayableItem] instances.
 *     <br></br>
 *     It takes care of LiveChannel and LiveSchedule searching when needed.
 * </P>
 *
 * @see LivePlayableItem
 */
class LivePlayableItemBuilder : KoinComponent {

    var isFromMiniplayer = false
    private var liveChannel: LiveChannel? = null
    private var liveSchedule: LiveSchedule? = null
    private var checkBlackout: Boolean = false
    var fullScreen = true
    /**
     * Defaults to -1 when the caller does not set it, and build passes it through unchanged.
     */
    var startTime = -1L
    /**
     * Never null: setBreadcrumb ignores null, so build always passes a Breadcrumb, the default one
     * if none was set.
     */
    private var breadcrumb:Breadcrumb = Breadcrumb()



    /**
     * Leaving this null makes build look the channel up by its id.
     */
    fun setLiveChannel(liveChannel: LiveChannel?) = apply {
        this.liveChannel = liveChannel
    }

    fun setLiveSchedule(liveSchedule: LiveSchedule?) = apply {
        this.liveSchedule = liveSchedule
    }

    /**
     * Blackout checking can only be switched on. Nothing on the builder turns it back off.
     */
    fun setCheckBlackout() = apply {
        this.checkBlackout = true
    }

    fun setBreadcrumb(breadcrumb: Breadcrumb?) = apply {
               if(breadcrumb!=null)
                   this.breadcrumb = breadcrumb
    }


    /**
     * A channel or schedule that was not set is looked up by [channelId].
     * */
    fun build(channelId: Long) = LivePlayableItem(
            liveChannel ?: fetchLiveChannel(channelId),
            liveSchedule ?: fetchLiveSchedule(channelId),
            fullScreen, startTime, isFromMiniplayer,checkBlackout,breadcrumb)

    /**
     * Runs only when no schedule was set, and asks the EpgDatabase for the channel's current
     * schedule at build time.
     */
    private fun fetchLiveSchedule(channelId: Long) = get<EpgDatabase>().getCurrentSchedule(channelId)

    private fun fetchLiveChannel(channelId: Long) = get<EpgDatabase>().getChannelById(channelId)

}
