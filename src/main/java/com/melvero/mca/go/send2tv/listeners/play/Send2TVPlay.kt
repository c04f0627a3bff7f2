/*
 * Adds RxJava Observable streams of volume, position, content and play state to the player
 * contract, each wrapped in Option so an emission can signal absence.
 */
package com.melvero.mca.go.send2tv.listeners.play

import arrow.core.Option
import com.melvero.mca.go.send2tv.api.playerState.PlayState
import com.melvero.mca.go.send2tv.player.Send2TVPlayerContent
import io.reactivex.Observable

interface Send2TVPlay : Send2TVCustomPlayer {

    val playerVolume: Observable<Option<Int>>
    val playerPosition: Observable<Option<Long>>
    val playerContent: Observable<Option<Send2TVPlayerContent>>
    val playerState: Observable<Option<PlayState>>

}
