/*
 * Holds a quality choice as an integer id plus an optional title, and both take part in equals.
 */
package com.melvero.mca.go.player.ui.events

data class OnClickQualityActionItemEvent(val qualityId: Int, val title: String?)
