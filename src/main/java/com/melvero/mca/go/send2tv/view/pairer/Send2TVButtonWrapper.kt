/*
 * Drives a Lottie pairing button, either a menu item's action view or a plain view, from the
 * pairing view model's LiveData. At construction it binds three observers to the given lifecycle
 * owner. The pair state picks an animation segment, the shown flag sets visibility unless the
 * button has been forced hidden, and error states become dialogs or a toast before the error is
 * cleared. Tapping the button opens the send-to-TV dialog once a pair state is known, and
 * hideButton and resetButton toggle a flag that overrides the shown flag.
 */
package com.melvero.mca.go.send2tv.view.pairer

import android.view.MenuItem
import android.view.View
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import cl.movistarplay.R
import com.airbnb.lottie.LottieAnimationView
import com.melvero.mca.go.common.activities.BaseActivity
import com.melvero.mca.go.send2tv.LoggerSend2TV
import com.melvero.mca.go.send2tv.api.discover.RemoteType
import com.melvero.mca.go.send2tv.listeners.Send2TVPairing
import com.melvero.mca.go.send2tv.showSend2TVDialog
import com.melvero.mca.go.send2tv.view.error.ConnectionError
import com.melvero.mca.go.send2tv.view.error.ConnectivityError
import com.melvero.mca.go.send2tv.view.error.DifferentUserLoggedError
import com.melvero.mca.go.send2tv.view.error.ErrorState
import com.melvero.mca.go.send2tv.view.error.GenericError
import com.melvero.mca.go.send2tv.view.error.LogoutError
import com.melvero.mca.go.send2tv.view.error.NoUserLoggedError
import com.melvero.mca.go.send2tv.view.error.PlayerSTBError
import com.melvero.mca.go.utils.StringUtils2
import com.melvero.mca.go.utils.ViewUtils
import com.melvero.mca.go.utils.showDialog
import org.koin.core.Koin
import org.koin.core.KoinComponent
import org.koin.core.context.GlobalContext
import org.koin.core.inject

class Send2TVButtonWrapper(private val viewModel: Send2TVPairerViewModel, baseActivity: BaseActivity, lifecycleOwner: LifecycleOwner, private val view: Any) : LoggerSend2TV, KoinComponent {
    private val TAG = this::class.java.simpleName

    private val pairState:        LiveData<PairState>     = viewModel.pairState
    /**
     * For a MenuItem the action view must be a LottieAnimationView; any other view is cast
     * directly, so a mismatched type throws at construction.
     */
    private val animationView:    LottieAnimationView     = (if(view is MenuItem) view.actionView else view) as LottieAnimationView
    private val send2TVPairing:   Send2TVPairing          by inject()
    /**
     * Set by notPaired and pairing; paired reads it to choose between playing the transition
     * segment and jumping straight to the final frame, so a PAIRED value delivered first (for
     * example on re-observation) shows the end state without animating.
     */
    private var existPreviousState: Boolean = false
    /**
     * While true, isShownObserver ignores updates; only hideButton sets it and only resetButton
     * clears it.
     */
    private var shouldBeHidden:     Boolean = false

    private val pairStateObserver = Observer<PairState> { state ->
        log("[$TAG.pairStateObserver]: $state")
        // Null states are skipped, leaving the animation as it was.
        state?.let {
            when(it) {
                PairState.NOT_PAIRED    -> notPaired(baseActivity)
                PairState.PAIRING       -> pairing(baseActivity)
                PairState.PAIRED        -> paired(baseActivity)
                else                    -> return@Observer
            }
        }
    }

    private fun notPaired(activity: BaseActivity) {
        existPreviousState = true
        // The full range is restored before seeking because pairing and paired narrow it to frame
        // segments; without this, frame 0 could fall outside the active range.
        animationView.setMinAndMaxProgress(0f, 1f)
        animationView.frame = 0
        animationView.cancelAnimation()
        fixDefaultUI(activity)
    }

    private fun pairing(activity: BaseActivity) {
        existPreviousState = true
        animationView.cancelAnimation()
        // Loops frames 20–100 until another state cancels it.
        animationView.setMinAndMaxFrame(20, 100)
        animationView.loop(true)
        animationView.playAnimation()
        fixDefaultUI(activity)
    }

    private fun paired(activity: BaseActivity) {
        animationView.cancelAnimation()
        if(existPreviousState) {
            animationView.setMinAndMaxFrame(101, 160)
            animationView.loop(false)
            animationView.playAnimation()
        } else {
            animationView.frame = 160
        }
        // The first fold branch falls back to the default UI; the second gets the paired device
        // type, and Chromecast is left untouched.
        send2TVPairing.getCurrentPairedDeviceType().fold(
            {
                fixDefaultUI(activity)
            }, {
                when(it) {
                    RemoteType.STB            -> fixMusicUI(activity)
                    RemoteType.CHROMECAST     -> {
                        // Nothing to adjust for Chromecast
                    }
                    else                      -> fixDefaultUI(activity)
                }
            }
        )
    }

    private val isShownObserver = Observer<Boolean> { bool ->
        if(!shouldBeHidden) {
            when (view) {
                is MenuItem -> view.isVisible = bool ?: false
                is View     -> if (bool == true) ViewUtils.show(view) else ViewUtils.hide(view)
            }
        }
    }

    private val errorObserver = Observer<ErrorState> { state ->
        log("[$TAG.errorObserver]: $state ${viewModel.isShown.value}")
        // Errors are only surfaced while the button is shown, but they are still cleared below
        // either way.
        if(viewModel.isShown.value == true) {
            when (state) {
                is PlayerSTBError -> {
                    baseActivity.showDialog(R.string.s2tv_error_playing_title, baseActivity.getString(R.string.s2tv_error_playing_message), 4)
                }
                is ConnectionError -> {
                    baseActivity.showDialog(R.string.s2tv_error_connection_title, StringUtils2.format(baseActivity.getString(R.string.s2tv_error_connection_message), state.deviceName), 4)
                }
                is ConnectivityError -> {
                    // A lost connection is not reported when nothing is paired.
                    if (pairState.value != PairState.NOT_PAIRED) {
                        baseActivity.showDialog(R.string.s2tv_error_connection_title, baseActivity.getString(R.string.s2tv_error_no_connectivity_message), 4)
                    }
                }
                is NoUserLoggedError -> {
                    baseActivity.showDialog(null, StringUtils2.format(baseActivity.getString(R.string.s2tv_error_user_not_logged_message), state.deviceName), 5)
                }
                is DifferentUserLoggedError -> {
                    baseActivity.showDialog(null, StringUtils2.format(baseActivity.getString(R.string.s2tv_error_user_different_logged_message), state.deviceName), 5)
                }
                is LogoutError -> {
                    baseActivity.showDialog(R.string.s2tv_error_user_disconnect_title, StringUtils2.format(baseActivity.getString(R.string.s2tv_error_user_disconnect_message), state.deviceName), 4)
                }
                is GenericError -> {
                    ViewUtils.showToast(baseActivity, R.string.s2tv_generic_error_message)
                }
                else -> {log("[$TAG.errorObserver]: It´s a strange error: $state ")}
            }
        }

        // Clearing the error keeps LiveData from replaying it to later observers; the resulting
        // null delivery does not post again because of this guard.
        state?.let { viewModel.mutableError.postValue(null) }
    }

    private val onClickListener: (View) -> Unit = {
        pairState.value?.let {
            when(it) {
                PairState.NOT_PAIRED    -> baseActivity.showSend2TVDialog()
                PairState.PAIRING       -> baseActivity.showSend2TVDialog()
                PairState.PAIRED        -> baseActivity.showSend2TVDialog()
                else                    -> {}
            }
        }
    }

    init {
        // Observers are tied to lifecycleOwner, so LiveData stops delivering to them once that
        // owner is destroyed.
        viewModel.pairState.observe(lifecycleOwner, pairStateObserver)
        viewModel.isShown.observe(lifecycleOwner,   isShownObserver)
        viewModel.mutableError.observe(lifecycleOwner, errorObserver)
        animationView.setOnClickListener(onClickListener)
    }

    /**
     * Supplies the global Koin instance from which the lazy inject() of send2TVPairing resolves.
     */
    override fun getKoin(): Koin = GlobalContext.get().koin

    fun disconnect() = viewModel.disconnect()
    fun hideButton() {
        // The flag is set before hiding so a concurrent shown update cannot undo it.
        shouldBeHidden = true
        if (view is MenuItem) view.isVisible = false else if (view is View) ViewUtils.hide(view)
    }
    fun resetButton() {
        // Visibility is not restored here; it changes only on the next isShown emission.
        shouldBeHidden = false
    }
}

fun fixMusicUI(activity: BaseActivity) {
}

fun fixDefaultUI(activity: BaseActivity){
}
