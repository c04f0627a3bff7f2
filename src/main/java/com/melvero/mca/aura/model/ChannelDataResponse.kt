package com.melvero.mca.aura.model

/**
 * The bot's channel data: the result of the intent it understood, with a status code and text.
 */
data class ChannelDataResponse(val intentResult: IntentResult?) {

    data class IntentResult(val intent: String?, val status: Status?)

    data class Status(val code: Int?, val message: String?)
}
