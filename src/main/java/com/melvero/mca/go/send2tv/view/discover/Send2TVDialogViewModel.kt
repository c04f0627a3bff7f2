/*
 * Backs the send-to-TV dialog: at construction it calls the observe helpers of its observer
 * interfaces for discovered devices, pairing state, player state and player content, and turns
 * their updates into two LiveData streams for the view. Each pairing, player-state or content
 * update reruns one status check. That check looks at pairing state, then play state, then
 * content, and posts the first status that applies. Device taps and disconnects go to the injected
 * pairer, with this view model passed as the first argument. The injected disposables are disposed
 * when the view model is cleared.
 */
package com.melvero.mca.go.send2tv.view.discover

import android.content.Context

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import arrow.core.None
import arrow.core.Option
import arrow.core.toOption

import com.melvero.mca.go.analytics2.AnalyticsTracker
import com.melvero.mca.go.send2tv.analytics.toAnalyticsSend2TVDeviceList
import com.melvero.mca.go.send2tv.api.discover.Send2TVDevice
import com.melvero.mca.go.send2tv.api.pair.NotPaired
import com.melvero.mca.go.send2tv.api.pair.Paired
import com.melvero.mca.go.send2tv.api.pair.Pairing
import com.melvero.mca.go.send2tv.api.pair.PairingState
import com.melvero.mca.go.send2tv.api.playerState.PlayState
import com.melvero.mca.go.send2tv.listeners.Send2TVDiscovering
import com.melvero.mca.go.send2tv.listeners.Send2TVPair
import com.melvero.mca.go.send2tv.listeners.Send2TVPairing
import com.melvero.mca.go.send2tv.listeners.play.Send2TVPlay
import com.melvero.mca.go.send2tv.player.Send2TVPlayerContent
import com.melvero.mca.go.send2tv.view.toSend2TVDisplayDevice
import com.melvero.mca.go.send2tv.view.interfaces.DiscoveringObserver
import com.melvero.mca.go.send2tv.view.interfaces.PairingObserver
import com.melvero.mca.go.send2tv.view.interfaces.PlayObserver
import com.melvero.mca.go.send2tv.view.pairer.Send2TVDisplayDevice

import io.reactivex.disposables.CompositeDisposable

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

import org.koin.core.Koin
import org.koin.core.KoinComponent
import org.koin.core.context.GlobalContext
import org.koin.core.inject

class Send2TVDialogViewModel : ViewModel(), DiscoveringObserver, PairingObserver, PlayObserver, CoroutineScope by CoroutineScope(Dispatchers.Default), KoinComponent {

    /**
     * Holds the latest discovered device list for the analytics event; it is only assigned when a
     * discovery update arrives.
     */
    private lateinit var deviceList: List<Send2TVDevice>

    override val disposables by inject<CompositeDisposable>()
    override val send2TVDiscovering by inject<Send2TVDiscovering>()
    override val send2TVPairing by inject<Send2TVPairing>()
    override val send2TVPlay by inject<Send2TVPlay>()
    private val send2TVPair by inject<Send2TVPair>()

    override var content: Option<Send2TVPlayerContent> = None
    override var playState: Option<PlayState> = None

    private var pairingState: Option<PairingState<Send2TVDevice>> = None
    /**
     * Lets the device-list analytics event go out once per view model, on the first NotPaired
     * state.
     */
    private var isFirstList = true

    override var devicesMap: Map<String, Send2TVDevice> = mapOf()

    /**
     * Starts with an empty list so the view has a value before discovery reports anything.
     */
    private val mutableDiscoveredDevices = MutableLiveData<List<Send2TVDisplayDevice>>().apply { postValue(emptyList()) }
    val discoveredDevices: LiveData<List<Send2TVDisplayDevice>> = mutableDiscoveredDevices

    internal val mutablePairingStatus = MutableLiveData<PairingStatus>()
    val stateDevices: LiveData<PairingStatus> = mutablePairingStatus

    /**
     * Serialises status checks, since several observer callbacks can each call checkPlayingStatus.
     */
    private val checkLock = Any()

    companion object {
        private val TAG = Send2TVDialogViewModel::class.java.simpleName
    }

    init {
        observeDiscovering { devices ->
            mutableDiscoveredDevices.postValue(devices.map { it.toSend2TVDisplayDevice() })
            deviceList = devices
        }
        observePlayerState { checkPlayingStatus() }
        observePairingState {
            // Stored before the check runs so that checkIfPaired reads the new state rather than
            // the previous one.
            pairingState = it.toOption()
            if (it is NotPaired) {
                sendBrowserEvent()
            }
            checkPlayingStatus()
        }
        observePlayerContent { checkPlayingStatus() }

    }

    public override fun onCleared() {
        super.onCleared()
        disposables.dispose()
    }

    fun onDeviceClicked(displayDevice: Send2TVDisplayDevice) {
        // An id that is not a key in devicesMap is ignored, and no pairing is started.
        devicesMap[displayDevice.id]?.let { send2TVPair.pair(this, it) }
    }

    fun onDisconnect() {
        send2TVPair.unPair(this)
    }

    /**
     * Posts exactly one status per call. Example: Paired, playState PLAYING and content with no
     * title posts Playing with an empty title; Paired with playState None posts NotPlaying;
     * PLAYING with content None posts NotPlayingUpdate.
     */
    private fun checkPlayingStatus() = synchronized(checkLock) {
        checkIfPaired { device ->
            checkIfPlaying(device) {
                content.fold(
                        { mutablePairingStatus.postValue(NotPlayingUpdate) },
                        {
                            mutablePairingStatus.postValue(
                                    Playing(
                                            device.toSend2TVDisplayDevice(),
                                            it.title.fold({ "" }, { it })
                                    )
                            )
                        }
                )
            }
        }
    }

    /**
     * Only the Paired state reaches the callback; Pairing posts PairingView, while NotPaired or no
     * state yet both post Waiting.
     */
    private fun checkIfPaired(ifPaired: (Send2TVDevice) -> Unit) {
        val state = pairingState.orNull()
        when (state) {
            is Paired -> ifPaired(state.device)
            is Pairing -> mutablePairingStatus.postValue(PairingView(state.device.toSend2TVDisplayDevice()))
            else -> mutablePairingStatus.postValue(Waiting)
        }
    }

    /**
     * A missing play state is treated the same as any non-PLAYING state and posts NotPlaying for
     * the paired device.
     */
    internal fun checkIfPlaying(device: Send2TVDevice, isPlaying: () -> Unit) = playState.fold(
            { mutablePairingStatus.postValue(getNoPlaying(device)) },
            {
                when (it) {
                    PlayState.PLAYING -> isPlaying()
                    else -> mutablePairingStatus.postValue(getNoPlaying(device))
                }
            }
    )

    private fun sendBrowserEvent() {
        if (isFirstList) {
            val context = getKoin().get<Context>()
            AnalyticsTracker.trackSend2TvDevices(context, deviceList.toAnalyticsSend2TVDeviceList())
            isFirstList = false
        }
    }

    private fun getNoPlaying(device: Send2TVDevice): PairingStatus = NotPlaying(device.toSend2TVDisplayDevice())

    /**
     * Resolves from the global Koin context, which is where the lazy inject delegates above look
     * up their instances.
     */
    override fun getKoin(): Koin = GlobalContext.get().koin

}
