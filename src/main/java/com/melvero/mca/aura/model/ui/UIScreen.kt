package com.melvero.mca.aura.model.ui

/**
 * The screen the request is made from and the elements it shows.
 */
data class UIScreen(val name: String, val elements: List<String>)
