package com.melvero.mca.go.send2tv.usecases.canControlRemoteContent

import com.melvero.mca.go.send2tv.api.playerState.Send2TVContent.ContentMode

/**
 * Checks whether the live channel the TV plays can be played here.
 */
interface CanControlRemoteLiveContentUseCase : CanControlRemoteContentUseCase {
    fun setContentType(contentMode: ContentMode): CanControlRemoteLiveContentUseCase
    fun setChannelId(channelId: Long): CanControlRemoteLiveContentUseCase
    fun setCurrentTimestampInMs(currentTimestampInMs: Long): CanControlRemoteLiveContentUseCase
}
