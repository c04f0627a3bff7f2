package com.melvero.mca.go.liveplayback

import com.melvero.mca.go.utils.playback.PlayStatus
import com.melvero.mca.gvpclient.model.LiveChannel
import com.melvero.mca.gvpclient.model.LiveSchedule
import kotlinx.coroutines.CoroutineScope
import org.koin.core.KoinComponent

/** Obtiene el estado de reproducción de un canal en directo. */
interface LiveChannelSource : KoinComponent {
    
    /**
     * Suspending form of the lookup; its result is nullable like the value the observe variants
     * pass to onResult, so every caller must handle null.
     */
    suspend fun fetchLiveInfo(
        scheduleInfo: LiveSchedule?,
        liveChannel: LiveChannel?
    ): PlayStatus?

    /** Observa la carga de información y entrega el resultado al callback. */
    fun observeLiveInfo(
        scheduleInfo: LiveSchedule?,
        liveChannel: LiveChannel?,
        onResult: (PlayStatus?) -> Unit
    )

    /** Observa la carga de información dentro del ámbito de corrutina recibido. */
    fun observeLiveInfoIn(
        scope: CoroutineScope,
        scheduleInfo: LiveSchedule?,
        liveChannel: LiveChannel?,
        onResult: (PlayStatus?) -> Unit
    )
}
