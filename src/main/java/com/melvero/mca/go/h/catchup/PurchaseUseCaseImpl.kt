/*
 * Buys a content item by chaining two callback APIs inside one suspended coroutine. invoke signs
 * in as a trusted device using the Context from Koin. A session error resumes with
 * PurchaseFailure. A ready session makes PurchaseCallback build a CreatePurchaseRequest and
 * execute it. Request success resets the rights timestamp and resumes with PurchaseSuccess.
 * Request failure maps the error code to PurchaseFailure, PurchaseRetryableFailure or
 * SiaPurchaseFailure, depending on the payment type.
 */
package com.melvero.mca.go.h.catchup

import android.content.Context
import com.melvero.mca.go.purchase.PurchaseItem
import com.melvero.mca.go.mycontents.managers.UserTagManager
import com.melvero.mca.gvpclient.GVPClient
import com.melvero.mca.gvpclient.GvpSession
import com.melvero.mca.gvpclient.GvpSessionListener
import com.melvero.mca.gvpclient.model.PurchaseResponse
import com.melvero.mca.gvpclient.model.type.PaymentType
import com.melvero.mca.gvpclient.model.type.ProductType
import com.melvero.mca.gvpclient.request.GvpRequestListener
import com.melvero.mca.gvpclient.request.GvpResponse
import com.melvero.mca.gvpclient.request.purchase.CreatePurchaseRequest
import com.melvero.mca.gvpclient.throwables.gvp.GvpException
import com.octo.android.robospice.request.listener.RequestListener
import org.koin.core.KoinComponent
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class PurchaseUseCaseImpl : PurchaseUseCase, KoinComponent {

    override suspend fun invoke(purchaseItem: PurchaseItem): PurchaseResult {
        return suspendCoroutine { continuation ->
            val context = getKoin().get<Context>()
            // The continuation goes to the callback and nothing resumes it here, so the coroutine
            // waits until a session or request callback fires.
            GVPClient.signInTrustedDevice(context, PurchaseCallback(continuation, this, purchaseItem))
        }
    }

    private class PurchaseCallback(
        private val continuation: Continuation<PurchaseResult>,
        private val outer: PurchaseUseCaseImpl,
        private val purchaseItem: PurchaseItem
    ) : GvpSessionListener {

        /**
         * Sign-in failed before any purchase request was sent, so the session error code is
         * reported as a plain failure.
         */
        override fun onSessionError(gvpException: GvpException) {
            val code = gvpException.code
            continuation.resume(
                PurchaseFailure(code = code, message = gvpException.localizedMessage)
            )
        }

        override fun onSessionReady(gvpSession: GvpSession) {
            // Converts the item's movie type into the product type that the purchase request
            // expects.
            val movieType = ProductType.fromMovieType(purchaseItem.movieType)
            // A missing price item sends a price id of 0.
            val request =
                CreatePurchaseRequest(
                    gvpSession,
                    purchaseItem.id,
                    purchaseItem.priceItem?.id ?: 0,
                    purchaseItem.paymentType,
                    movieType,
                    purchaseItem.pin
                )

            // The anonymous listener is cast to the RequestListener type that executeWithListener
            // takes. Its callbacks run when the request finishes and resume the suspended invoke.
            GVPClient.executeWithListener(request, (object : GvpRequestListener<Any>() {
                override fun onGvpRequestSuccess(response: Any?) {
                    // A null response still counts as success, with an expiry of 0 and an empty
                    // transaction id. The rights timestamp is reset on every success, before the
                    // result is delivered.
                    val purchaseResponse = response as PurchaseResponse?
                    UserTagManager.resetRightsTimestamp()

                    // The expiry comes from the product's canWatch entry, and any null link in
                    // that chain yields 0.
                    val expirationDate: Long = purchaseResponse?.product?.canWatch?.expirationDate ?: 0
                    val transactionId = purchaseResponse?.transactionID ?: ""

                    continuation.resume(
                        PurchaseSuccess(
                            expirationDate = expirationDate,
                            transactionId = transactionId
                        )
                    )
                }

                override fun onGvpRequestFailure(gvpException: GvpException) {

                    val code = gvpException.code
                    // SIA and other payment types use separate code tables. For example, code 85
                    // is retryable for other payments but becomes a SiaPurchaseFailure under SIA.
                    if (purchaseItem.paymentType == PaymentType.SIA) {
                        // SIA payments: codes 255 and 270 are plain failures, any other code is SIA specific
                        when (code) {
                            255 -> {
                                continuation.resume(
                                    PurchaseFailure(
                                        code = code,
                                        message = gvpException.localizedMessage
                                    )
                                )
                            }

                            270 -> {
                                continuation.resume(
                                    PurchaseFailure(
                                        code = code,
                                        message = gvpException.localizedMessage
                                    )
                                )
                            }

                            else -> {
                                // Every other SIA code, including 0, ends as a SiaPurchaseFailure,
                                // a result type separate from PurchaseFailure.
                                continuation.resume(
                                    SiaPurchaseFailure(
                                        code = code,
                                        message = gvpException.localizedMessage
                                    )
                                )
                            }
                        }
                    } else {
                        // These codes let the user retry the purchase
                        when (code) {
                            // Only these four codes give a retryable result. For example, 128 can
                            // be retried, while 129 falls through to the plain failure below.
                            128,
                            85,
                            62,
                            87 -> {
                                continuation.resume(
                                    PurchaseRetryableFailure(
                                        code = code,
                                        message = gvpException.localizedMessage
                                    )
                                )
                            }
                            else -> {
                                continuation.resume(
                                    PurchaseFailure(
                                        code = code,
                                        message = gvpException.localizedMessage
                                    )
                                )
                            }
                        }
                    }
                }
            }) as RequestListener<GvpResponse<PurchaseResponse>>)
        }
    }

    companion object {
        private val TAG = PurchaseCheckUseCaseImpl::class.java.simpleName
    }
}
