/*
 * Tracks which TV device is paired and sends commands to it according to its type. On construction
 * the class subscribes, on the IO scheduler, to the pairer state stream of the injected Send2TV.
 * Each emitted state goes through analytics first, is then pushed into a BehaviorSubject that
 * callers observe, and finally sets the current device and its type. For STB devices, cast events
 * are raised as the state moves between the three pairing stages. A stream error resets everything
 * to NotPaired and subscribes again.
 */
package com.melvero.mca.go.send2tv.listeners

import android.content.Context
import arrow.core.None
import arrow.core.Option
import arrow.core.Some
import arrow.core.Try
import arrow.core.toOption
import com.melvero.mca.go.settings.PlayerEventType
import com.melvero.mca.go.analytics2.AnalyticsTracker
import com.melvero.mca.go.di2.CoreModule2
import com.melvero.mca.go.di2.Send2TVModule
import com.melvero.mca.go.player.events.CastEvents
import com.melvero.mca.go.send2tv.LoggerSend2TV
import com.melvero.mca.go.send2tv.analytics.toAnaliticsSend2TVDevice
import com.melvero.mca.go.send2tv.api.Send2TV
import com.melvero.mca.go.send2tv.api.discover.RemoteType
import com.melvero.mca.go.send2tv.api.discover.Send2TVDevice
import com.melvero.mca.go.send2tv.api.discover.isSTB
import com.melvero.mca.go.send2tv.api.pair.NotPaired
import com.melvero.mca.go.send2tv.api.pair.Paired
import com.melvero.mca.go.send2tv.api.pair.Pairing
import com.melvero.mca.go.send2tv.api.pair.PairingState
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.subjects.BehaviorSubject
import org.koin.core.KoinComponent
import org.koin.core.get
import org.koin.core.inject

class Send2TVPairingImpl : LoggerSend2TV, Send2TVPairing, KoinComponent {

	private val TAG = javaClass.simpleName

	private val send2TV: Try<Send2TV> by inject(Send2TVModule.SEND2TV_QUALIFIER)

	/**
	 * Starts as NotPaired, so new observers and the first analytics comparison always have a
	 * previous state to read.
	 */
	private val pairingState: BehaviorSubject<PairingState<Send2TVDevice>> = BehaviorSubject.createDefault(NotPaired())

	private var currentPairedDevice: Option<Send2TVDevice> = Option.empty()

	private var currentPairedDeviceType: Option<RemoteType> = Option.empty()

	//It's launched when instantiated
	init {
		//Observing changes in the pairing state
		observeSend2TVPairing()
	}

	override fun getCurrentPairedDevice(): Option<Send2TVDevice> = currentPairedDevice

	override fun setCurrentPairedDevice(value: Option<Send2TVDevice>) {
		currentPairedDevice = value
		// Keeps device and type in step. A device whose type is null leaves the type empty, so
		// launchCommand then runs noCommand.
		setCurrentPairedDeviceType(value.flatMap { it.type.toOption() })
	}

	override fun getCurrentPairedDeviceType(): Option<RemoteType> = currentPairedDeviceType

	override fun setCurrentPairedDeviceType(value: Option<RemoteType>) {
		currentPairedDeviceType = value
	}

	override fun getPairingState(): Observable<PairingState<Send2TVDevice>> = pairingState

	/**
	 * Chooses the callback from the stored type only. Chromecast runs ccCommand, STB runs
	 * stbCommand, and an empty type logs and runs noCommand.
	 */
	override fun launchCommand(ccCommand: () -> Any, stbCommand: () -> Any, noCommand: () -> Unit) {
		when (currentPairedDeviceType) {
			None -> {
				log("[$TAG] launchCommand.onFail There is no type defined")
				noCommand()
			}
			is Some -> when(currentPairedDeviceType.orNull()) {
				RemoteType.CHROMECAST -> ccCommand()
				RemoteType.STB -> stbCommand()
				null -> noCommand()
			}
		}
	}

	/**
	 * True whenever any device is stored, which includes the Pairing stage as well as Paired.
	 */
	override fun isConnected(): Boolean = currentPairedDevice.isEmpty().not()

	/** AUX METHODS */
	private fun getSend2TVPairingState(): Observable<PairingState<Send2TVDevice>> =
		send2TV.flatMap {
			it.pairer()
					.map { it.pairingState }
		}.fold({
			log(it)
			Observable.just(NotPaired())
		}, {
			it
		})

	/**
	 * The returned Disposable is not kept by init. On error this method calls itself again, which
	 * opens a fresh subscription.
	 */
	private fun observeSend2TVPairing(): Disposable =
		getSend2TVPairingState()
				.subscribeOn(get<Scheduler>(CoreModule2.schedulerIoKey))
				.subscribeBy(onNext = {
					//In order to send Pairing analytics when changes
					sendPairingAnalytics(it, pairingState.value)

					//Pairing state is updated
					pairingState.onNext(it)

					//Update currentPairedDevice Value
					setCurrentPairedDevice(when (it) {
						is Paired -> {
							if (it.device.type.isSTB()) {
								CastEvents.onCastStateChanged(4)
								CastEvents.onCastFinished()
							}
							Option.just(it.device)
						}
						is Pairing -> {
							if (it.device.type.isSTB()) {
								CastEvents.onCastStateChanged(3)
							}
							Option.just(it.device)
						}
						is NotPaired -> {
							// Reads currentPairedDevice before setCurrentPairedDevice clears it,
							// so losing an STB pairing still raises state 2.
							if (currentPairedDevice.orNull()?.type?.isSTB() == true) {
								CastEvents.onCastStateChanged(2)
							}
							Option.empty()
						}
					})
				}, onError = {
					log(it)
					sendPairingAnalytics(NotPaired(), pairingState.value)
					pairingState.onNext(NotPaired())
					setCurrentPairedDevice(Option.empty())
					observeSend2TVPairing()
				})

	private fun sendPairingAnalytics(newPairingState: PairingState<Send2TVDevice>, currentPairingState: PairingState<Send2TVDevice>?) {
		log("[$TAG.sendPairingAnalytics] ${newPairingState.javaClass.simpleName}")
		when (newPairingState) {
			is NotPaired -> {
				// An unpaired event is tracked only when leaving Paired. NotPaired after Pairing,
				// or a repeated NotPaired, tracks nothing.
				if (currentPairingState is Paired) {
					AnalyticsTracker.trackSend2TvDevice(
							PlayerEventType.BROWSE_SEND2TV_UNPAIRED,
							get<Context>(),
							currentPairingState.device.toAnaliticsSend2TVDevice()
					)
				}
			}
			is Paired -> AnalyticsTracker.trackSend2TvDevice(
					PlayerEventType.BROWSE_SEND2TV_PAIRED,
					get<Context>(),
					newPairingState.device.toAnaliticsSend2TVDevice()
			)
			is Pairing -> {}
		}
	}
}
