/*
 * A recording is playable when its channel is null or allows PVR playback, its state is FINISHED,
 * and deleteTime is after server time.
 */
package com.melvero.mca.gvpclient.model

import com.melvero.mca.gvpclient.GvpConfiguration
import com.melvero.mca.gvpclient.model.type.PVRRecordingStateType

fun PVRRecordingSchedule.isPlayable(liveChannel: LiveChannel?): Boolean =
    ((liveChannel == null || liveChannel.isPVRPlayback)
            && getPVRStateType() == PVRRecordingStateType.FINISHED)
            && deleteTime > GvpConfiguration.getServerTimeSeconds()
