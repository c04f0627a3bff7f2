package com.melvero.mca.go.aura.managers

import com.melvero.mca.aura.model.type.ModalityType
import com.melvero.mca.aura.model.ui.UIAuraRequestType
import com.melvero.mca.aura.model.ui.UIDataRequest
import com.melvero.mca.aura.model.ui.UIScreen
import com.melvero.mca.gvpclient.model.User

/**
 * Builds the request the device sends to Aura with each message: what, from where, how, and for
 * which user, with the user's subscriptions and rights.
 */
class AuraRequestDeviceManager {

    fun buildRequest(
        type: UIAuraRequestType,
        screen: UIScreen,
        modality: ModalityType,
        user: User?,
        subscriptions: List<String>,
        rights: List<String>,
        history: List<String>
    ) = UIDataRequest(type, screen, modality, user?.id?.toString() ?: "", user?.auraId ?: "", subscriptions, rights, history)
}
