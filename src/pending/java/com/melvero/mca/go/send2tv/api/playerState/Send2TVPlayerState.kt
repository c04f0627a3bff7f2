package com.melvero.mca.go.send2tv.api.playerState

import arrow.core.Option

import io.reactivex.j

/**
 * content and state carry Option, so an empty value can report no content or no known state.
 */
interface Send2TVPlayerState {

    /**
     * Current content information
     */
    val content: j<Option<Send2TVContent>>

    /**
     * Last returned audio volume
     */
    val audioVolume: j<Int>

    /**
     * Last set audio language
     */
    val audioLanguage: j<String>

    /**
     * Last set subtitle language
     */
    val subtitle: j<String>

    /**
     * Last set position
     */
    val position: j<Long>

    /**
     * Content state
     */
    val state: j<Option<PlayState>>

}
