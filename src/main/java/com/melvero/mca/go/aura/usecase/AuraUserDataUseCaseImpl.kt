/*
 * Builds the account ViewEvent. It first loads the user, then user rights and subscriptions from
 * UserRightsCache through a suspending callback. With no user it returns AccountData with a null
 * user and empty lists, without touching the cache. If the rights load fails, the user is still
 * returned, with empty lists.
 */
package com.melvero.mca.go.aura.usecase

import arrow.core.None
import arrow.core.Option
import arrow.core.Some
import arrow.core.toOption
import com.melvero.mca.go.aura.state.ViewEvent
import com.melvero.mca.go.user.UserRepository
import com.melvero.mca.gvpclient.cache.UserRightsCache
import com.melvero.mca.gvpclient.cache.callback.UserRightsCallback
import com.melvero.mca.gvpclient.model.Subscription
import com.melvero.mca.gvpclient.model.User
import com.melvero.mca.gvpclient.model.UserRight
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import org.koin.core.KoinComponent
import org.koin.core.get

class AuraUserDataUseCaseImpl : AuraUserDataUseCase, KoinComponent {

    override suspend fun invoke(): ViewEvent
    {
        val user: User = get<UserRepository>().loadUser() ?: return ViewEvent.AccountData(null, emptyList(), emptyList())

        // The callback replaces null lists with empty ones, so a Some here always holds two
        // non-null lists.
        val userRights: Option<Pair<List<UserRight>, List<Subscription>>> = suspendCoroutine { continuation ->
            UserRightsCache.loadUserRights(get(), UserDataCallback(continuation))
        }

        return when (userRights) {
            is None -> ViewEvent.AccountData(user, emptyList(), emptyList())
            is Some -> ViewEvent.AccountData(user, userRights.t.first, userRights.t.second)
        }
    }

    companion object {
        val TAG = AuraUserDataUseCase::class.java.simpleName
    }

    private class UserDataCallback(private val continuation: Continuation<Option<Pair<List<UserRight>, List<Subscription>>>>): UserRightsCallback
    {
        override fun onRightsUpdated(userRights: List<UserRight>?, subscriptions: List<Subscription>?) {
            // The listener is removed before resuming so that a later rights update does not
            // resume the same continuation again.
            UserRightsCache.removeListener(this)
            continuation.resume(Pair(userRights ?: emptyList(), subscriptions ?: emptyList()).toOption())
        }

        override fun onRightsLoadFailed() {
            UserRightsCache.removeListener(this)
            continuation.resume(Option.empty())
        }
    }
}
