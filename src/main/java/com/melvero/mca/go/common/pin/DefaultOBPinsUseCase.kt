/*
 * Fetches the default parental and purchase PINs from the GVP service and reports them through a
 * PinCallback, or as a PinResult when called from a coroutine. setPinListener first checks
 * connectivity, then signs in anonymously, and GvpSessionCallback starts a chain on the session:
 * the parental PIN request runs first, and the purchase PIN request starts only after it returns.
 * A failed PIN request passes null along the chain instead of stopping it, so PinsResult can hold
 * null PINs. getPinStatus wraps the same flow by resuming a suspended coroutine from the callback.
 */
package com.melvero.mca.go.common.pin

import android.content.Context
import com.melvero.mca.go.common.util.NetworkUtils
import com.melvero.mca.go.settings.PlayerEventType
import com.melvero.mca.gvpclient.GVPClient
import com.melvero.mca.gvpclient.GvpSession
import com.melvero.mca.gvpclient.GvpSessionListener
import com.melvero.mca.gvpclient.model.DefaultOBPinNumber
import com.melvero.mca.gvpclient.model.type.EventType
import com.melvero.mca.gvpclient.model.type.PinType
import com.melvero.mca.gvpclient.request.GvpRequestListener
import com.melvero.mca.gvpclient.request.GvpResponse
import com.octo.android.robospice.request.listener.RequestListener
import com.melvero.mca.gvpclient.request.user.GetDefaultOBPinNumberRequest
import com.melvero.mca.gvpclient.throwables.gvp.GvpException
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import org.koin.core.Koin
import org.koin.core.KoinComponent
import org.koin.core.context.GlobalContext

class DefaultOBPinsUseCase : PinStatusSource, KoinComponent {

    companion object {
        private val TAG = PinStatusSource::class.java.simpleName

        /**
         * Appends the code and description with ", " only when present, e.g. code 401 with "x"
         * gives "TYPE, 401, x", while a null code and an empty description give just the type
         * name.
         */
        private fun logEvent(type: EventType, code: Int?, description: String) {
            var event = if (code != null) ", $code" else ""
            if (description.isNotEmpty()) event += ", $description"
            // The event text is built but not written anywhere
            val message = type.toString() + event
        }

        /**
         * The use case is passed in explicitly because companion lambdas have no instance; the
         * purchase request is started from the parental result even when that result is null.
         */
        private val requestParentalPin = { pinUseCase: DefaultOBPinsUseCase, session: GvpSession, callback: PinCallback? ->
            pinUseCase.requestPin(session, PinType.PARENTALCONTROL) {
                val parentalPin = it
                requestPurchasePin(pinUseCase, session, parentalPin, callback)
            }
        }

        /**
         * Delivers both PINs together in one call; with a null callback the results are dropped.
         */
        private val requestPurchasePin = { pinUseCase: DefaultOBPinsUseCase, session: GvpSession, parentalPin: String?, callback: PinCallback? ->
            pinUseCase.requestPin(session, PinType.PURCHASECONTROL) {
                callback?.onPinsReceived(parentalPin, it)
            }
        }
    }

    /**
     * Resolves dependencies from the global Koin context, so Koin must be started before any call.
     */
    override fun getKoin(): Koin {
        return GlobalContext.get().koin
    }


    /**
     * Suspends until one callback resumes it; a Continuation may be resumed only once, so exactly
     * one PinCallback method must run per call.
     */
    override suspend fun getPinStatus(): PinResult =
            suspendCoroutine { continuation -> setPinListener(ResumeContinuationCallback(continuation)) }

    override fun setPinListener(callback: PinCallback?) {

        val applicationContext: Context = getKoin().get()
        // Without a connection no sign-in is attempted, and the caller gets onNoNetwork
        // immediately.
        if (NetworkUtils.isNetworkConnected(applicationContext)) {
            GVPClient.signInAsAnonymous(getKoin().get<Context>(), GvpSessionCallback(callback))
        } else {
            callback?.onNoNetwork()
            logEvent(PlayerEventType.PLAYER_ERROR_NETWORK, null, "")
        }
    }

    /**
     * Success passes the returned defaultValue (null if the response object is null); failure logs
     * the pin type and error, then passes null so the caller's chain still completes.
     */
    private fun requestPin(session: GvpSession, pinType: PinType, onResult: (String?) -> Unit) {
        val getDefaultOBPinNumberRequest = GetDefaultOBPinNumberRequest(session, pinType)
        GVPClient.executeWithListener(getDefaultOBPinNumberRequest, object : GvpRequestListener<DefaultOBPinNumber>() {
            override fun onGvpRequestSuccess(`object`: DefaultOBPinNumber?) {
                onResult(`object`?.defaultValue)
            }

            override fun onGvpRequestFailure(exception: GvpException) {
                logEvent(PlayerEventType.PLAYER_ERROR_GVP, exception.errorCode, "${pinType.name}: ${exception.message}")
                onResult(null)
            }
        } as RequestListener<GvpResponse<DefaultOBPinNumber>>)
    }

    /**
     * Maps each PinCallback method onto the matching PinResult subtype.
     */
    class ResumeContinuationCallback(private val continuation: Continuation<PinResult>) : PinCallback {
        override fun onNoNetwork() {
            continuation.resume(NoNetworkResult)
        }

        override fun onError() {
            continuation.resume(ErrorResult)
        }

        override fun onPinsReceived(parentalPin: String?, purchasePin: String?) {
            continuation.resume(PinsResult(parentalPin, purchasePin))
        }
    }

    /**
     * Inner so it can hand the enclosing use case to the companion request chain.
     */
    inner class GvpSessionCallback(private val pinCallback: PinCallback?) : GvpSessionListener {

        override fun onSessionReady(session: GvpSession) {
            requestParentalPin(this@DefaultOBPinsUseCase, session, pinCallback)
        }

        override fun onSessionError(exception: GvpException) {
            // A session failure ends the flow with onError, and no PIN requests are made.
            pinCallback?.onError()
            logEvent(PlayerEventType.PLAYER_ERROR_GVP, exception.errorCode, "getGVPSession: ${exception.message}")
        }
    }
}
