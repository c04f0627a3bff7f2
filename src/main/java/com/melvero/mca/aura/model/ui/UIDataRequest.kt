package com.melvero.mca.aura.model.ui

import com.melvero.mca.aura.model.type.ModalityType

/**
 * One request to the bot: its kind, the screen, the modality and who asks, with the user's
 * subscriptions and rights, so the answer lists what the user can watch.
 */
data class UIDataRequest(
    val requestType: UIAuraRequestType,
    val screen: UIScreen,
    val modality: ModalityType,
    val userId: String,
    val auraId: String,
    val subscriptions: List<String>,
    val rights: List<String>,
    val history: List<String>
)
