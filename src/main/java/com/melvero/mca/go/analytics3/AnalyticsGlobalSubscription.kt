package com.melvero.mca.go.analytics3

/**
 * Datos de Suscripción
 * @property id Int Id de la Suscripción
 * @property name String? Descripcion
 * @property price Float Precio
 * @property purchaseButton Boolean Botón de Compra Seleccionado?
 * @property subscribed Boolean Suscrito a esta subscripción?
 * @property numberOfChannels Int numero de canales
 * @property errorCode String?
 * @property errorDescription String?
 */
data class AnalyticsGlobalSubscription(
    var id: Int = 0,
    var name: String? = "",
    var price: Float = 0.0f,
    var purchaseButton: Boolean = false,
    var subscribed: Boolean = false,
    var numberOfChannels: Int = 0,
    var errorCode: String? = "",
    var errorDescription: String? = ""
)
