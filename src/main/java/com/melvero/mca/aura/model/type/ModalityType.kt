package com.melvero.mca.aura.model.type

/**
 * How the user put the request: typed, spoken, or through a form of the screen.
 */
enum class ModalityType(val value: String) {
    TEXT("text"),
    AUDIO("audio"),
    FORM("form")
}
