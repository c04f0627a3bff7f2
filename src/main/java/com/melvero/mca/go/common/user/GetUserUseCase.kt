/*
 * Adapts the callback-based UserRepository.getUser into a suspending call that returns
 * Option<User>. invoke suspends and passes the continuation to GetUserCallback. A failure resumes
 * it with None; a success wraps the user, so a null user also becomes None.
 */
package com.melvero.mca.go.common.user

import android.util.Log
import arrow.core.None
import arrow.core.Option
import arrow.core.toOption
import com.melvero.mca.go.user.UserRepository
import com.melvero.mca.go.user.callback.UserCallback
import com.melvero.mca.gvpclient.model.User
import com.melvero.mca.gvpclient.throwables.gvp.GvpException
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import org.koin.core.KoinComponent

/**
 *  A use case which provides a current user, wrapping the user repository interface
 */
class GetUserUseCase: UserProvider, KoinComponent {

    companion object {
        /**
         * The log tag comes from UserProvider, not from this class.
         */
        private val TAG = UserProvider::class.simpleName
    }

    override suspend fun invoke(): Option<User> = suspendCoroutine { cont ->
        getKoin().get<UserRepository>().getUser(GetUserCallback(cont))
    }


    class GetUserCallback(private val continuation: Continuation<Option<User>>) : UserCallback {
        override fun onGetUserFailure(exception: GvpException) {
            Log.d(TAG, "[getUser.onGetUserFailure]")

            continuation.resume(None)
        }

        override fun onGetUserSuccess(user: User?) {
            Log.d(TAG, "[getUser.onGetUserSuccess] Configuration Started ${user?.id}")

            continuation.resume(user.toOption())
        }
    }
}
