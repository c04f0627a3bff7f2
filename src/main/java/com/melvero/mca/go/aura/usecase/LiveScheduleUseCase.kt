/*
 * Declares a suspend call that resolves a LiveSchedule into a ChannelState.
 */
package com.melvero.mca.go.aura.usecase

import com.melvero.mca.go.aura.state.ChannelState
import com.melvero.mca.gvpclient.model.LiveSchedule

interface LiveScheduleUseCase {
    suspend fun getLiveScheduleDetail(liveSchedule: LiveSchedule): ChannelState

}
