package com.melvero.mca.go.send2tv.listeners.launch

import arrow.core.Try
import arrow.core.getOrElse
import arrow.core.identity

import com.melvero.mca.go.di2.Send2TVModule
import com.melvero.mca.go.send2tv.LoggerSend2TV
import com.melvero.mca.go.send2tv.api.Send2TV
import com.melvero.mca.go.send2tv.api.launcher.Send2TVLauncher
import com.melvero.mca.go.send2tv.listeners.launch.builder.Send2TVLaunchParamsBuilder
import com.melvero.mca.go.send2tv.listeners.play.Send2TVPlay
import com.melvero.mca.go.send2tv.utils.onFailure
import com.melvero.mca.gvpclient.util.ChannelIdParser

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import org.koin.core.KoinComponent
import org.koin.core.inject

class Send2TVLaunchImplSTB : LoggerSend2TV, Send2TVLaunch, KoinComponent {

    private val TAG = javaClass.simpleName

    private val send2TV: Try<Send2TV> by inject(Send2TVModule.SEND2TV_QUALIFIER)

    private val send2tvPlay: Send2TVPlay by inject()

    override fun launchRemoteMedia(scope: CoroutineScope, builder: Send2TVLaunchParamsBuilder, onLaunched: (Boolean) -> Unit) {
        log("[$TAG.launchRemoteMedia]")

        val remoteContentId = ChannelIdParser.parseId(send2tvPlay.send2TVContent.flatMap {
            it.content
        }.getOrElse { "-1" })

        val contentId = builder.mediaInfo.map {
            it.contentId.toLong()
        }.getOrElse { -1L }

        // The same content is already playing on the TV, so nothing is launched
        if (remoteContentId != -1L && remoteContentId == contentId)
            onLaunched(false)
        else
            launchSend2TV(scope) {
                it.launch(builder.toLaunchBuilder())
                onLaunched(true)
            }
    }

    private fun launchSend2TV(scope: CoroutineScope, block: suspend (Send2TVLauncher) -> Unit) {
        send2TV.map {
            scope.launch { block(it.getLauncher()) }
        }.onFailure {
            log("[$TAG.launchSend2TV.onFail] ${it.message}")
        }
    }

    private fun Send2TV.getLauncher(): Send2TVLauncher {
        return launcher().fold({ throw IllegalStateException("There is no valid launcher") }, ::identity)
    }

}
