package com.melvero.mca.aura.model.ui

/**
 * Where a request comes from: the keyboard, the microphone or a choice on the screen.
 */
enum class UIAuraRequestType {
    TEXT, AUDIO, FORM
}
