/*
 * Starts live playback of one channel on a background coroutine. A caller sets options with the
 * chained full-screen setter, then invokes the launcher. The launcher builds a live playable item
 * from those options plus the inherited miniplayer flag and breadcrumb, and passes it to the
 * injected play-live use case.
 */
package com.melvero.mca.go.send2tv.utils

import com.melvero.mca.go.liveplayback.PlayLiveUseCase
import com.melvero.mca.go.liveplayable.LivePlayableItemBuilder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.koin.core.Koin
import org.koin.core.KoinComponent
import org.koin.core.context.GlobalContext
import org.koin.core.inject

class PlayLiveLauncher(private val channelId: Long) : LaunchPlayerBuilder(), CoroutineScope by CoroutineScope(Dispatchers.Default), KoinComponent {
    private val playLiveUseCase: PlayLiveUseCase by inject()
    private var fullScreen: Boolean = true

    /**
     * Koin comes from the global context, so the inject delegate above resolves the use case
     * lazily, when invoke first uses it.
     */
    override fun getKoin(): Koin = GlobalContext.get().koin

    fun isFullScreen(fullScreen: Boolean): PlayLiveLauncher {
        this.fullScreen = fullScreen
        return this
    }

    override operator fun invoke() {
        launch {
            val liveItem = LivePlayableItemBuilder().apply {
                this.fullScreen = this@PlayLiveLauncher.fullScreen
                this.isFromMiniplayer = fromMiniplayer
            }.setBreadcrumb(breadcrumb).build(channelId)

            playLiveUseCase.playLive(liveItem)
        }
    }
}
