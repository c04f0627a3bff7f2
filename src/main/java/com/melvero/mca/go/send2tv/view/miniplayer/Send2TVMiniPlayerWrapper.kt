/*
 * Connects a Send2TVMiniPlayerViewModel to the miniplayer view of an activity. An Option state
 * from the view model shows and updates the layout for Some and hides it for None. Clicks on the
 * button and title go back to the view model, and LaunchPlayerError values become toasts. For an
 * AuraActivity nothing is wired and miniplayerLayout stays null, so showMiniplayerWithState and
 * hideMiniplayer do nothing.
 */
package com.melvero.mca.go.send2tv.view.miniplayer

import androidx.lifecycle.LifecycleOwner
import arrow.core.None
import arrow.core.Option
import arrow.core.Some
import cl.movistarplay.R
import com.melvero.mca.go.aura.activities.AuraActivity
import com.melvero.mca.go.common.activities.BaseActivity
import com.melvero.mca.go.send2tv.LoggerSend2TV
import com.melvero.mca.go.send2tv.view.error.LaunchPlayerError
import com.melvero.mca.go.send2tv.view.miniplayer.MiniplayerContent.ContentType.ATV
import com.melvero.mca.go.send2tv.view.miniplayer.MiniplayerContent.ContentType.VOD
import com.melvero.mca.go.utils.ViewUtils

class Send2TVMiniPlayerWrapper(
        val viewModel: Send2TVMiniPlayerViewModel,
        baseActivity: BaseActivity
): LoggerSend2TV {
    
    private var miniplayerLayout: Send2TVMiniPlayerLayout? = null
    
    init {
        if (baseActivity !is AuraActivity) {
            // The lifecycle owner is built from the activity's lifecycle, and null values are
            // ignored.
            viewModel.miniPlayerPlayerState.observe(
                    LifecycleOwner { baseActivity.lifecycle },
                    {
                        it?.let {
                            showMiniplayerWithState(it)
                        }
                    }
            )
    
            viewModel.errorLiveData.observe(
                    baseActivity,
                    {
                        // Other error types are ignored here.
                        if (it is LaunchPlayerError) {
                            ViewUtils.showToast(baseActivity, it.errorMessage)
                        }
                    }
            )
    
            miniplayerLayout = baseActivity.findViewById<Send2TVMiniPlayerLayout>(R.id.s2tv_miniplayer).apply {
                initMiniplayer(
                        lifecycleOwner = baseActivity,
                        onClickButton = { viewModel.onClickMiniplayerButton(it) },
                        onClickTitle = { viewModel.onClickMiniplayerTitle(it) })
            }
        }
    }
    
    private fun showMiniplayerWithState(state: Option<MiniPlayerPlayerState>) {
        when (state) {
            is None -> hideMiniplayer()
            is Some -> miniplayerLayout?.apply {
                // setState posts the state, so during this main-thread pass the device name and
                // button flag set below are already in place when the layout renders it.
                enable()
                setState(state.t)
                setDeviceName(state.t.miniplayerContent.deviceName)
                // For example, VOD or ATV shows the button with the play or pause icon, while LIVE
                // or DEFAULT hides the button in those states.
                actionButtonEnabled = when (state.t.miniplayerContent.contentType) {
                    ATV, VOD -> true
                    else -> false
                }
            }
        }
    }
    
    private fun hideMiniplayer() {
        miniplayerLayout?.disable()
    }
}
