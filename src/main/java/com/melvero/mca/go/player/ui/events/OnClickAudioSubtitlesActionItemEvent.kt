/*
 * Copies the id, description and type of a PopoverAction into Java-visible fields at construction,
 * while generated equality compares only the wrapped action.
 */
package com.melvero.mca.go.player.ui.events

import com.melvero.mca.go.common.widgets.popup.action.PopoverAction
import com.melvero.mca.go.common.widgets.popup.menu.PopoverMenu

data class OnClickAudioSubtitlesActionItemEvent(private val actionItem: PopoverAction) {
    @JvmField val id: Long = actionItem.id
    /** The track key, which PopoverAction holds as its description. */
    @JvmField val value: String? = actionItem.description
    @JvmField val type: PopoverMenu.ItemType = actionItem.type
}
