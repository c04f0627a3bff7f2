package com.melvero.mca.go.send2tv.api.playerState

import arrow.core.Option

import io.reactivex.Observable

/**
 * content and state carry Option, so an empty value can report no content or no known state.
 */
interface Send2TVPlayerState {

    /**
     * Current content information
     */
    val content: Observable<Option<Send2TVContent>>

    /**
     * Last returned audio volume
     */
    val audioVolume: Observable<Int>

    /**
     * Last set audio language
     */
    val audioLanguage: Observable<String>

    /**
     * Last set subtitle language
     */
    val subtitle: Observable<String>

    /**
     * Last set position
     */
    val position: Observable<Long>

    /**
     * Content state
     */
    val state: Observable<Option<PlayState>>

}
