/*
 * Decides whether the Advanced TV service is on for one live channel. The channel comes from
 * setLiveChannel, or else from an EPG database lookup by the id given to setChannelPid or
 * setChannelId, so a setter must be called before any invoke. The channel is first passed to the
 * start-over use case. Only when that returns true does ServiceChecker query the ADVANCED_TV
 * service type. Every path ends in one Boolean, which goes to a callback, a listener, or a
 * suspended caller.
 */
package com.melvero.mca.go.send2tv.usecases

import android.content.Context
import android.util.Log
import arrow.core.None
import arrow.core.Option
import arrow.core.Some
import arrow.core.toOption
import com.melvero.mca.go.h.e.service.ServiceChecker
import com.melvero.mca.go.h.e.service.listener.ServiceCheckListener
import com.melvero.mca.gvpclient.database.EpgDatabase
import com.melvero.mca.gvpclient.model.LiveChannel
import com.melvero.mca.gvpclient.model.type.ServiceTypeName
import com.melvero.mca.gvpclient.util.ChannelIdParser
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import org.koin.core.Koin
import org.koin.core.KoinComponent
import org.koin.core.context.GlobalContext

class IsAdvanceTVServiceEnabledUseCaseImpl : IsAdvanceTVServiceEnabledUseCase, KoinComponent {

    private val TAG: String = this::class.java.simpleName

    private var liveChannel: Option<LiveChannel> = Option.empty()
    /**
     * -1 means no id is known, and then getLiveChannel skips the database lookup; a set
     * liveChannel always takes precedence over this id.
     */
    var channelId: Long = -1
    override fun getKoin(): Koin = GlobalContext.get().koin
    private val isStartOverUseCase by getKoin().rootScope.inject<IsStartOverUseCase>()

    override fun setLiveChannel(liveChannel: LiveChannel) = apply {
        this.liveChannel = Option.just(liveChannel)
    }

    override fun setChannelPid(channelPID: String) = apply {
        this.channelId = ChannelIdParser.parseChannelId(channelPID)
    }

    override fun setChannelId(channelId: String) = apply {
        // toLong throws NumberFormatException for non-numeric text, so the id is left unchanged in
        // that case.
        this.channelId = channelId.toLong()
    }

    /**
     * Suspends until the callback variant reports; if no callback ever fires, the coroutine stays
     * suspended.
     */
    override suspend fun invoke(): Boolean = suspendCoroutine { cont -> invoke { cont.resume(it) } }

    override fun invoke(isEnabled: (Boolean) -> Unit) {
        getLiveChannel { liveChannel ->
            when (liveChannel) {
                // No channel is available here (none set, id -1, or the database returned null),
                // so false is reported without querying any service.
                None -> isEnabled(false)
                is Some -> isStartOverUseCase.setLiveChannel(liveChannel.t).invoke { isStartOverEnabled ->
                    if (isStartOverEnabled) checkIfAdvanceTV(isEnabled)
                    else isEnabled(false)
                }
            }
        }
    }

    override fun invoke(isServiceEnabledListener: IsServiceEnabledListener) = invoke { isServiceEnabledListener.onResult(it) }

    /**
     * Reports the service checker's answer as is; an error is turned into false, so block receives
     * a value on both listener paths.
     */
    internal fun checkIfAdvanceTV(block: (Boolean) -> Unit) {
        ServiceChecker.checkService(
                getKoin().rootScope.get<Context>(),
                ServiceTypeName.ADVANCED_TV,
                object : ServiceCheckListener {
                    override fun onServiceEnabled(serviceEnabled: Boolean) {
                        Log.d(TAG, "[onServiceEnabled] AdvancedTV Service enabled $serviceEnabled")
                        block(serviceEnabled)
                    }

                    override fun onError() {
                        Log.d(TAG, "[onError] error onCheckAdvancedTVSetting")
                        block(false)
                    }
                })
    }

    // Uses the channel that was set, otherwise looks it up by id when one is known
    private fun getLiveChannel(block: (Option<LiveChannel>) -> Unit) {
        when (val liveChannel = liveChannel) {
            None -> when {
                // A null result from getChannelById becomes None through toOption, which leads to
                // false in invoke.
                channelId != -1L -> block(getKoin().rootScope.get<EpgDatabase>().getChannelById(channelId).toOption())
                else -> block(Option.empty())
            }
            is Some -> block(Option.just(liveChannel.t))
        }
    }

}
