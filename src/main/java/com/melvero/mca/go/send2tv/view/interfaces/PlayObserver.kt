/*
 * Subscribes to player content and player state, storing each latest value in content or playState
 * before handing it to the callback.
 */
package com.melvero.mca.go.send2tv.view.interfaces

import arrow.core.Option
import com.melvero.mca.go.send2tv.api.playerState.PlayState
import com.melvero.mca.go.send2tv.listeners.play.Send2TVPlay
import com.melvero.mca.go.send2tv.player.Send2TVPlayerContent
import com.melvero.mca.go.utils.rx.subscribeOnIo

interface PlayObserver : CompositeObservableContainer {

    val send2TVPlay: Send2TVPlay

    var playState: Option<PlayState>
    var content: Option<Send2TVPlayerContent>

    fun observePlayerContent(block: (Option<Send2TVPlayerContent>) -> Unit) {
        send2TVPlay.playerContent.subscribeOnIo(disposables) {
            // The value is stored first, so code that reads content inside or after block sees the
            // same value.
            content = it
            block(it)
        }
    }

    fun observePlayerState(block: (Option<PlayState>) -> Unit) {
        send2TVPlay.playerState.subscribeOnIo(disposables) {
            playState = it
            block(it)
        }
    }
}
