package com.melvero.mca.go.player.ui.events

import com.melvero.mca.go.common.widgets.popup.action.PopoverAction
import com.melvero.mca.go.common.widgets.popup.menu.PopoverMenu

/**
 * Equality and hashCode use only actionItem; the copied fields below are not compared.
 */
data class OnClickAudioSubtitlesActionItemEvent(private val actionItem: PopoverAction) {
    /**
     * These fields are read once at construction and do not follow later changes to actionItem.
     */
    val id: Long = actionItem.id
    val value: String = actionItem.value
    val type: PopoverMenu.ItemType = actionItem.type
}
