/*
 * Passes app analytics data to the Swrve SDK through static calls on bc. A login first sends
 * LOGIN_COMPLETE, then loads user rights. Whether loading succeeds or fails, identifyUser runs,
 * and the profile attributes are built and passed on only from its success callback, so attributes
 * always follow identification. The object keeps no state beyond TAG and CHANNEL_NAME. The Context
 * comes from Koin, so Koin must be started before loginUser is called.
 */
package com.melvero.mca.go.analytics5

import android.content.Context
import android.util.Log
import com.melvero.mca.go.analytics.events2.SwrveEvent
import com.melvero.mca.go.analytics.events2.SwrveEventType
import com.melvero.mca.go.analytics.events2.UserAttribute
import com.melvero.mca.go.content.analytics.AnalyticsEventData
import com.melvero.mca.go.analytics.events.PurchaseInAppData
import com.melvero.mca.go.user.getUserIdentifier
import com.melvero.mca.go.utils.ValueUtils.toStringMap
import com.melvero.mca.gvpclient.cache.UserRightsCache
import com.melvero.mca.gvpclient.cache.callback.UserRightsCallback
import com.melvero.mca.gvpclient.model.Subscription
import com.melvero.mca.gvpclient.model.User
import com.melvero.mca.gvpclient.model.UserRight
import com.swrve.sdk.ai
import com.swrve.sdk.bc
import com.swrve.sdk.m
import org.koin.core.KoinComponent
import org.koin.core.get

object SwrveChannel : KoinComponent {

    val TAG: String = this::class.java.simpleName

    var CHANNEL_NAME = "channel-swrve"

    /**
     * Casts the result of bc.d() to m, returning null when it is not an m.
     */
    @JvmStatic
    fun getSwrve() = bc.d() as? m

    fun sendEvent(event: AnalyticsEventData) {
        Log.d(TAG, "[event] $event")
        // The params are converted to a String map and passed together with the event name.
        bc.a(event.eventName, event.params.toStringMap())
    }

    fun sendEvent(purchase: PurchaseInAppData) {
        Log.d(TAG, "[purchaseInApp] $purchase")
        // Only productId is turned into a string; quantity, price and currency are passed through
        // unchanged.
        bc.a(purchase.quantity, purchase.productId.toString(), purchase.productPrice, purchase.currency)
    }


    /**
     * Passes only the type's eventName, leaving the payload unread, then makes a no-argument
     * bc.a() call.
     */
    fun sendEvent(event: SwrveEvent) {
    Log.d(TAG, "[event] $event")
    bc.a(event.eventType.eventName)
    bc.a()
}

    fun loginUser(user: User) {
        sendEvent(SwrveEvent(SwrveEventType.LOGIN_COMPLETE))
        UserRightsCache.loadUserRights(
            get<Context>(),
            object : UserRightsCallback {

                override fun onRightsUpdated(pUserRights: List<UserRight>?, pSubscriptions: List<Subscription>?) {
                    Log.d(TAG, "[onUserRightsCompleted] ${pUserRights?.size}")
                    // A null subscription list is treated as empty, so identification still goes
                    // ahead.
                    identifyUser(user, pSubscriptions ?: emptyList())
                }

                override fun onRightsLoadFailed() {
                    Log.d(TAG, "[onError]")
                    // A failed rights load does not block identification; the user is identified
                    // with no subscriptions.
                    identifyUser(user, emptyList())
                }
            }
        )
    }

    fun identifyUser(user: User, pSubscriptions: List<Subscription>) {
        Log.d(TAG, "[identifyUser] userID:$user.id.toString().toMD5()")
        bc.a(getUserIdentifier(user), object : ai {

            override fun a(status: String, swrveId: String) {
                Log.d(TAG, "[identifyUser.onSuccess] status:$status swrveId:$swrveId")
                updateUserAttributes(user, pSubscriptions)
            }

            // On error the call is only logged, so no attributes are sent for this login.
            override fun a(responseCode: Int, errorMessage: String) {
                Log.d(TAG, "[identifyUser.onError] code:$responseCode message:$errorMessage")
            }
        })
    }

    fun updateUserAttributes(user: User, pSubscriptions: List<Subscription>) {
        // Subscription ids are joined with "|": ids 3 and 7 give "3|7", and an empty list gives an
        // empty string.
        val attributes = mapOf(
            UserAttribute.USER_ID.attributeKey to getUserIdentifier(user),
            UserAttribute.EMAIL_ADDRESS.attributeKey to user.email,
            UserAttribute.FIRST_NAME.attributeKey to user.firstName,
            UserAttribute.LAST_NAME.attributeKey to user.lastName,
            UserAttribute.SUBSCRIPTION_PACKAGE.attributeKey to pSubscriptions.map { it.id }.joinToString("|")
        )
        Log.d(TAG, "[userUpdate] attributes:$attributes")

        bc.a(attributes)
        // A no-argument bc.a() call follows the attribute call, just as in sendEvent(SwrveEvent).
        bc.a()
    }

}
