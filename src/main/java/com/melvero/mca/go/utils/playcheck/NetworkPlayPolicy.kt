package com.melvero.mca.go.utils.playcheck

import com.melvero.mca.go.utils.playback.PlayStatus
import com.melvero.mca.go.utils.playback.SuspendTransform
import com.melvero.mca.gvpclient.model.LiveSchedule
import org.koin.core.KoinComponent

/**
 * Defines the contract for a use case that checks if content playback is allowed
 * based on network conditions.
 */
interface NetworkPlayPolicy : SuspendTransform<LiveSchedule?, PlayStatus>, KoinComponent
