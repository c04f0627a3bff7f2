/*
 * Turns Chromecast session lifecycle callbacks into pairing states and publishes them, along with
 * which pairer is current. The init block registers one SessionCallback with the CastContext's
 * session manager. After that, every state change comes from that callback. Start and resume
 * events emit Pairing or Paired. End, suspend and failure events emit NotPaired and an empty
 * pairer. Failures also post a PairingFailed error. Both subjects are injected from Koin by named
 * qualifiers.
 */
package com.melvero.mca.go.send2tv.data.pair.chromecast

import androidx.annotation.VisibleForTesting

import arrow.core.Option
import arrow.core.Try
import arrow.core.toOption

import com.google.android.gms.cast.CastDevice
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.SessionManagerListener
import com.melvero.mca.go.send2tv.api.pair.NotPaired
import com.melvero.mca.go.send2tv.api.pair.Paired
import com.melvero.mca.go.send2tv.api.pair.Pairing
import com.melvero.mca.go.send2tv.api.pair.PairingState
import com.melvero.mca.go.send2tv.di.ChromecastModule
import com.melvero.mca.go.send2tv.di.ObservableModule
import com.melvero.mca.go.send2tv.error.ErrorPoster
import com.melvero.mca.go.send2tv.error.errorPoster
import com.melvero.mca.go.send2tv.error.PairingFailed
import com.melvero.mca.go.send2tv.log.Logger
import com.melvero.mca.go.send2tv.repository.pair.Pairer
import com.melvero.mca.go.send2tv.utils.getLogger

import io.reactivex.Observable
import io.reactivex.subjects.Subject

import org.koin.core.KoinComponent
import org.koin.core.inject

/**
 * Handles the SessionCallback interface of ChromeCast
 * and stores the relevant state.
 */
@Suppress("DEPRECATION")
class ChromeCastSession  : ErrorPoster by errorPoster, Logger by getLogger(), KoinComponent {

    private val TAG: String = javaClass.simpleName

    private val subjectSessionState: Subject<PairingState<CastDevice>> by inject(ChromecastModule.NAMED_SUBJECT_SESSION_STATE_CHROMECAST)
    /**
     * Exposed as Observable, so callers can subscribe to the subject but cannot push values into
     * it.
     */
    val sessionState: Observable<PairingState<CastDevice>> by lazy { subjectSessionState }

    /**
     * Holds the ChromeCastPairer wrapped in Option while a session is started or resumed, and an
     * empty Option after any clear.
     */
    private val currentPairer: Subject<Option<Pairer<*>>> by inject(ObservableModule.NAMED_OPTION_PAIRER)

    init {

        // Without a session manager no listener is registered, so sessionState never gets a value
        // from this class. Where the Cast framework can't load (no Google Play services), there is
        // no CastContext either, like in CastManager.
        val sessionManagerCC = Try { getKoin().get<CastContext>() }.toOption().orNull()?.sessionManager
        sessionManagerCC?.addSessionManagerListener(SessionCallback(), CastSession::class.java)
    }

    @VisibleForTesting
    inner class SessionCallback : SessionManagerListener<CastSession> {
        override fun onSessionSuspended(p0: CastSession?, p1: Int) {
            debug(TAG, "[onSessionSuspended] ${p1}")
            onClear()
        }
        override fun onSessionEnded(p0: CastSession?, p1: Int) {
            debug(TAG, "[onSessionEnded] ${p1}")
            onClear()
        }
        override fun onSessionStartFailed(p0: CastSession?, p1: Int) {
            debug(TAG, "[onSessionStartFailed] ${p1}")
            onClear()
            // onClear runs first, so sessionState already holds NotPaired when the error is
            // posted.
            postError(PairingFailed("Session start failed"))
        }
        override fun onSessionResuming(p0: CastSession?, p1: String?) {
            debug(TAG, "[onSessionResuming] ${p1}")
            onPairing(p0)
        }
        override fun onSessionEnding(p0: CastSession?) {
            debug(TAG, "[onSessionEnding]")
        }
        override fun onSessionStarted(p0: CastSession?, p1: String?) {
            debug(TAG, "[onSessionStarted] ${p1}")
            // A fresh start takes the same path as a resume: it emits Paired and sets the current
            // pairer.
            onResumed(p0)
        }
        override fun onSessionStarting(p0: CastSession?) {
            debug(TAG, "[onSessionStarting]")

            onPairing(p0)
        }
        override fun onSessionResumed(p0: CastSession?, p1: Boolean) {
            debug(TAG, "[onResumed] ${p1}")

            onResumed(p0)
        }
        override fun onSessionResumeFailed(p0: CastSession?, p1: Int) {
            debug(TAG, "[onSessionResumeFailed] ${p1}")
            onClear()
            postError(PairingFailed("Session resumed failed"))
        }
    }
    /**
     * If the session or its device is null, nothing is emitted and only an error is logged, so
     * subscribers keep the previous state.
     */
    private fun onPairing(castSession: CastSession?) {
        castSession?.castDevice?.let {
            subjectSessionState.onNext(Pairing(it))
        } ?: error(TAG, "[onPairing] castSession or castDevice is null: castSession: ${castSession}, castDevice: ${castSession?.castDevice}")
    }
    private fun onResumed(castSession: CastSession?) {
        when {
            // castSession and castDevice are valid
            castSession?.castDevice != null -> {
                // Paired is emitted before currentPairer changes, so sessionState subscribers see
                // the new device before the pairer update.
                subjectSessionState.onNext( Paired(castSession.castDevice!!))
                // Looks up the named ChromeCastPairer from Koin on each start or resume and wraps
                // it in Some.
                currentPairer.onNext(getKoin().get<ChromeCastPairer>(ChromecastModule.NAMED_PAIRER_CC).toOption())
            }
            // one of them is not valid
            else -> error(TAG, "[onResumed] castSession or castDevice is null: castSession: ${castSession}, castDevice: ${castSession?.castDevice}")
        }
    }
    /**
     * Emits NotPaired first, then an empty pairer, the same order onResumed uses when pairing.
     */
    private fun onClear() {
        subjectSessionState.onNext(NotPaired())
        currentPairer.onNext(Option.empty())
    }
}
