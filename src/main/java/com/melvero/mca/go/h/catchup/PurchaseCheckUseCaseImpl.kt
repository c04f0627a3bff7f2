/*
 * Turns a callback-based user lookup into a suspending purchase check. invoke suspends and gets
 * UserRepository from Koin. It then passes setPreference a PinCheckCallback that holds the
 * continuation. The coroutine waits until one of the callback's methods resumes it with Allowed,
 * Denied or Error.
 */
package com.melvero.mca.go.h.catchup

import com.melvero.mca.go.user.UserRepository
import com.melvero.mca.go.user.callback.UserCallback
import com.melvero.mca.gvpclient.model.User
import com.melvero.mca.gvpclient.model.type.PinType
import com.melvero.mca.gvpclient.throwables.gvp.GvpException
import org.koin.core.KoinComponent
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class PurchaseCheckUseCaseImpl : PurchaseCheckUseCase, KoinComponent {

    override suspend fun invoke(): PurchaseCheckResult {
        return suspendCoroutine { continuation ->
            val userRepository = getKoin().get<UserRepository>()
            userRepository.setPreference(PinCheckCallback(continuation))
        }
    }

    private class PinCheckCallback(
        private val continuation: Continuation<PurchaseCheckResult>
    ) : UserCallback {
        override fun onGetUserSuccess(user: User?) {
            // The user is allowed only when the purchase-control PIN is enabled and this is not
            // its first use, and a null user counts as denied. For example, an enabled PIN on
            // first use gives Denied.
            val allowed = user?.let {
                it.isEnabled(PinType.PURCHASECONTROL) && !it.isFirstUse(PinType.PURCHASECONTROL)
            } ?: false
            continuation.resume(
                if (!allowed) PurchaseCheckResult.Denied else PurchaseCheckResult.Allowed
            )
        }

        override fun onGetUserFailure(exception: GvpException) {
            // The exception's localized message becomes the Error message, and no exception is
            // thrown to the caller.
            continuation.resume(PurchaseCheckResult.Error(exception.localizedMessage))
        }
    }

    companion object {
        private val TAG = PurchaseCheckUseCaseImpl::class.java.simpleName
    }
}
