/*
 * Works out whether start-over applies to the channel given through setLiveChannel; when no
 * channel is set, the answer is false. When a Send2TV device is connected, the check uses the
 * paired device type and whether the remote is CC. Otherwise it uses the channel's own start-over
 * flag. remoteType is read once when the object is built, so a device paired later is not seen.
 */
package com.melvero.mca.go.send2tv.usecases

import arrow.core.Option
import arrow.core.getOrElse
import com.melvero.mca.go.common.config.GvpConfigManager
import com.melvero.mca.go.send2tv.api.discover.RemoteType
import com.melvero.mca.go.send2tv.listeners.Send2TVPairing
import com.melvero.mca.go.send2tv.listeners.play.Send2TVPlay
import com.melvero.mca.gvpclient.model.LiveChannel
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import org.koin.core.Koin
import org.koin.core.KoinComponent
import org.koin.core.context.GlobalContext

class IsStartOverUseCaseImpl : IsStartOverUseCase, KoinComponent {

    private var liveChannel: Option<LiveChannel> = Option.empty()

    override fun getKoin(): Koin = GlobalContext.get().koin
    private val send2TVPairing by getKoin().rootScope.inject<Send2TVPairing>()
    private val send2TVPlay by getKoin().rootScope.inject<Send2TVPlay>()

    val remoteType: Option<RemoteType> = send2TVPairing.getCurrentPairedDeviceType()

    override fun setLiveChannel(liveChannel: LiveChannel) = apply {
        this.liveChannel = Option.just(liveChannel)
    }

    override suspend fun invoke(): Boolean = suspendCoroutine { cont -> invoke { cont.resume(it) } }

    override fun invoke(isStartOver: (Boolean) -> Unit) {
        isStartOver(liveChannel
            .map { channel ->
                val isEncrypted = channel.isAdvancedCDNServices && GvpConfigManager.getBufferCrypt() > 0
                if (send2TVPairing.isConnected()) {
                    // With negation, the result is isStartOverEnabled(deviceType) || (remote is CC
                    // && encrypted).
                    !channel.isStartOverEnabled(send2TVPlay.deviceType) && (!remoteType.isCC() || !isEncrypted)
                } else {
                    // With negation, this gives isStartOver || isEncrypted. For example,
                    // isStartOver false and encrypted gives !false && !true = false, which the
                    // later map turns into true.
                    !channel.isStartOver && !isEncrypted
                }
            }
            .map { !it }
            .getOrElse { false })
    }

}
