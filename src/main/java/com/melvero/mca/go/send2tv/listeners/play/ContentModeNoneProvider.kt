/*
 * Stateless singleton usable wherever a () -> ContentMode function is expected; each invoke yields
 * the same constant.
 */
package com.melvero.mca.go.send2tv.listeners.play

import com.melvero.mca.go.send2tv.player.Send2TVPlayerContent

/**
 * ContentModeNoneProvider just returns [Send2TVPlayerContent.ContentMode.NONE].
 */
internal object ContentModeNoneProvider : () -> Send2TVPlayerContent.ContentMode {

    override fun invoke() = Send2TVPlayerContent.ContentMode.NONE
}
