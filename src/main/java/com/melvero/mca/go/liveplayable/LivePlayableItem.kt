package com.melvero.mca.go.liveplayable

import com.melvero.mca.go.analytics.Breadcrumb
import com.melvero.mca.gvpclient.model.LiveChannel
import com.melvero.mca.gvpclient.model.LiveSchedule

/***
 * <P>
 *     Describes a live channel and program to be played.
 * </P>
 *
 * @see LivePlayableItemBuilder
 * */
data class LivePlayableItem(
        val liveChannel: LiveChannel?,
        val liveProgram: LiveSchedule?,
        val fullScreen: Boolean,
        val startTime: Long,
        val isFromMiniplayer: Boolean,
        val checkBlackout:Boolean,
        val breadcrumb:Breadcrumb? )
