/*
 * Decides whether the current user must enter a parental PIN and checks a PIN once one is entered.
 * requestPinCheck starts a coroutine on the main dispatcher and calls checkPin, which switches to
 * the IO dispatcher. checkPin loads the user and then unlocks, asks for a PIN, checks a PIN
 * against the user data repository, or reports a failure. requestPinCheck passes the resulting
 * ParentalPinState to exactly one listener callback. The failed-attempt counter lives on the
 * instance, so every call on the same object shares it.
 */
package com.melvero.mca.go.player.parental2

import android.content.Context

import arrow.core.None
import arrow.core.Some
import arrow.core.toOption

import com.melvero.mca.go.di2.AppModule2
import com.melvero.mca.go.player.parental.ParentalPinStore
import com.melvero.mca.go.player.parental2.ParentalPinResult.CheckPinError
import com.melvero.mca.go.player.parental2.ParentalPinResult.GVPSessionError
import com.melvero.mca.go.player.parental2.ParentalPinResult.PinIdle
import com.melvero.mca.go.player.parental2.ParentalPinState.ParentalPinAttempt
import com.melvero.mca.go.player.parental2.ParentalPinState.ParentalPinChecked
import com.melvero.mca.go.player.parental2.ParentalPinState.ParentalPinFailed
import com.melvero.mca.go.player.parental2.ParentalPinState.PinUnlocked
import com.melvero.mca.go.user.UserRepository
import com.melvero.mca.go.utils.validation.isFourDigits
import com.melvero.mca.gvpclient.model.AgeRating
import com.melvero.mca.gvpclient.model.User
import com.melvero.mca.gvpclient.model.type.PinType
import com.melvero.mca.gvpclient.repositories.GVPClientRequestException
import com.melvero.mca.gvpclient.repositories.user.UserDataRepository
import com.melvero.mca.gvpclient.throwables.gvp.GvpException

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.koin.core.KoinComponent

class PinParentalUseCaseImpl : ParentalPinChecker, KoinComponent {

    companion object {

        val TAG: String = ParentalPinChecker::class.java.simpleName
    }

    /**
     * Counts malformed or rejected PINs and is reported inside ParentalPinAttempt. The code shown
     * only ever increments it.
     */
    private var attempts = 0

    override fun requestPinCheck(
        pin: String?,
        ageRating: AgeRating?,
        listener: ParentalPinListener
    ) {
        // The call returns at once. The listener is called later on the main dispatcher, after the
        // IO work in checkPin ends.
        GlobalScope.launch(getKoin().get<CoroutineContext>(AppModule2.mainDispatcher)) {
            when (val state: ParentalPinState =
                checkPin(pin, ageRating, false)) {
                ParentalPinState.PinUnlocked -> listener.onPinDialogDismissed()
                is ParentalPinState.ParentalPinAttempt -> listener.onPinFailed(
                    state.numAttempts,
                    state.errorType
                )
                is ParentalPinState.ParentalPinChecked -> listener.onPinChecked(state.user)
                is ParentalPinState.ParentalPinFailed -> listener.onPinResult(state.errorType)
            }
        }
    }

    override suspend fun checkPin(
        pin: String?,
        ageRating: AgeRating?,
        forceToShow: Boolean
    ): ParentalPinState = withContext(getKoin().get<CoroutineContext>(AppModule2.ioDispatcher)) {
        // toOption turns a null user from loadUser into None, which ends as
        // ParentalPinFailed(PinIdle).
        when (val currentUser = getCurrentUser()) {
            is Some -> with(currentUser.t) {
                // When parental control is at first use and the never-configured question has not
                // been stored as asked, the result is PinUnlocked without any PIN check.
                if (isPinCheckRequired(this)) {
                    PinUnlocked
                } else {
                    checkParentalPin(this, pin, ageRating, forceToShow)
                }
            }
            None -> ParentalPinFailed(
                PinIdle
            )
        }
    }

    private suspend fun checkParentalPin(
        user: User,
        parentalPin: String?,
        ageRating: AgeRating?,
        forceCheck: Boolean
    ): ParentalPinState {
        // An entered PIN takes precedence. With only an age rating, the result is a prompt when
        // parental control is enabled and either forceCheck is true or the rating reaches the
        // user's minimum. For example, age 16 against a minimum of 12 gives ParentalPinAttempt
        // with the current count, not incremented. With neither a PIN nor a rating, the user
        // passes.
        parentalPin?.let {
            return checkPinWithAttempts(user, it)
        } ?: ageRating?.let {
            return if (user.isEnabled(PinType.PARENTALCONTROL)
                && (forceCheck || it.age >= user.minimumAgeRating)
            ) {
                ParentalPinAttempt(attempts)
            } else {
                ParentalPinChecked(user)
            }
        } ?: run {
            return ParentalPinChecked(user)
        }
    }

    private suspend fun checkPinWithAttempts(
        user: User,
        pin: String
    ): ParentalPinState =
        pin.takeIf { it.isFourDigits() }?.let {
            // Only four-digit PINs are sent to the server. Any other PIN raises the counter, so
            // "12a" after two failures gives ParentalPinAttempt(3).
            try {
                checkPinRequest(user, pin)
            } catch (exception: GvpException) {
                ParentalPinFailed(
                    GVPSessionError(exception)
                )
            }
        } ?: run {
            ParentalPinAttempt(++attempts).also {
                TAG
            }
        }

    private suspend fun checkPinRequest(
        user: User,
        pin: String
    ): ParentalPinState = try {
        // Success means this call returned without throwing, and its return value is not used.
        getKoin().get<UserDataRepository>().checkParentalPin(pin)
        ParentalPinChecked(user)
    } catch (exception: GVPClientRequestException) {
        // A rejected request raises the counter and carries the client error and request name to
        // the listener.
        ParentalPinAttempt(++attempts, CheckPinError(
            exception.gvpClientException, exception.requestName)
        ).also {
            TAG
        }
    }

    private suspend fun getCurrentUser() = getKoin().get<UserRepository>()
        .loadUser()
        .toOption()

    /**
     * Reads the stored preference through the Context that Koin supplies.
     */
    private fun isPinCheckRequired(user: User) =
        user.isFirstUse(PinType.PARENTALCONTROL) &&
                !ParentalPinStore.isPinNeverConfiguredAsked(getKoin().get<Context>())

}
