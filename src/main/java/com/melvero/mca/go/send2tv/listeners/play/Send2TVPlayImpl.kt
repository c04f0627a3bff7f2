/*
 * Routes playback commands and state reads for the paired send-to-TV device to one of two private
 * players, a ChromeCast one and an STB one. The player is chosen by the current device's
 * RemoteType. The current device is held in `device` and updated by the pairing observer started
 * in init. When pairing is lost, STOPPED is pushed into the shared play state subject. Commands go
 * through launchCommand with ChromeCast, STB and no-command branches, while reads go through
 * getDeviceData, which returns a fixed fallback unless a ChromeCast or STB device is set. A second
 * subscription started in init hands each app volume value to updateVolume on the IO scheduler.
 */
package com.melvero.mca.go.send2tv.listeners.play

import android.annotation.SuppressLint
import arrow.core.Option
import com.melvero.mca.go.cast.config.CastConfigurationItem
import com.melvero.mca.go.di2.CoreModule2
import com.melvero.mca.go.player.events.PlayerEvents
import com.melvero.mca.go.send2tv.LoggerSend2TV
import com.melvero.mca.go.send2tv.api.discover.RemoteType
import com.melvero.mca.go.send2tv.api.discover.Send2TVDevice
import com.melvero.mca.go.send2tv.api.playerState.PlayState
import com.melvero.mca.go.send2tv.launchCommand
import com.melvero.mca.go.send2tv.listeners.Send2TVPairing
import com.melvero.mca.go.send2tv.listeners.launch.getTime
import com.melvero.mca.go.send2tv.player.Send2TVPlayerContent
import com.melvero.mca.go.send2tv.view.error.LaunchPlayerError
import com.melvero.mca.go.send2tv.view.interfaces.PairingObserver
import com.melvero.mca.go.send2tv.view.interfaces.Send2TVVolume
import com.melvero.mca.gvpclient.model.type.MediaType
import com.melvero.mca.gvpclient.util.ChannelIdParser
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.subjects.BehaviorSubject
import kotlinx.coroutines.CoroutineScope
import org.koin.core.KoinComponent
import org.koin.core.get
import org.koin.core.inject

class Send2TVPlayImpl : LoggerSend2TV, Send2TVPlay, PairingObserver, Send2TVVolume, KoinComponent
{
	// Simple name of the runtime class, used as the prefix of every log message.
	private val TAG = this.javaClass.simpleName

	override val send2TVPairing: Send2TVPairing by inject()
	override val disposables: CompositeDisposable by inject()

	// Current paired device, empty until the pairing observer delivers one and set back to empty
	// when pairing ends. Every command and getter reads it through getDevice, so its type decides
	// which player receives the call.
	private var device: Option<Send2TVDevice> = Option.empty()

	// The play state, content, volume and position subjects are resolved from Koin by key, so
	// other components injecting the same keys can share them. Within this class, only the play
	// state subject is written to.
	private val behaviorPlayerState: BehaviorSubject<Option<PlayState>> by inject(CoreModule2.behaviourPlayStateKey)
	private val behaviorPlayerContent: BehaviorSubject<Option<Send2TVPlayerContent>> by inject(CoreModule2.behaviourContentKey)
	private val behaviorPlayerVolume: BehaviorSubject<Option<Int>> by inject(CoreModule2.behaviourVolumeKey)
	private val behaviorPlayerPosition: BehaviorSubject<Option<Long>> by inject(CoreModule2.behaviourPositionKey)
	// App-side volume, exposed as volumeState and also observed from init, where each value is
	// handed to updateVolume.
	private val behaviorVolume: BehaviorSubject<Int> by inject(CoreModule2.behaviourVolumeAppKey)

	// These players are private, use this class to call its methods
	private val playerCC: Send2TVCustomPlayer = Send2TVPlayImplChromeCast()
	// Both players are created with the instance, although a given device type only ever reaches
	// one of them.
	private val playerSTB: Send2TVCustomPlayer = Send2TVPlayImplSTB()

	// The init block comes after all property declarations, so the players and delegated
	// properties are already initialised when the observers start and any immediate callback can
	// use them.
	init
	{
		startObserveDevice()
		startObserveVolumeState()
	}

	override val volumeState: Observable<Int> get() = behaviorVolume
	override val playerState: Observable<Option<PlayState>> get() = behaviorPlayerState
	override val playerContent: Observable<Option<Send2TVPlayerContent>> get() = behaviorPlayerContent
	override val playerVolume: Observable<Option<Int>> get() = behaviorPlayerVolume
	override val playerPosition: Observable<Option<Long>> get() = behaviorPlayerPosition

	/////////////////////////FUNCTIONS
	override fun pause(scope: CoroutineScope)
	{
		log("[$TAG.pause]")

		// Each command passes one lambda per player plus a no-command lambda that only logs. The
		// same three-way pattern repeats in every command below.
		getDevice()?.type.launchCommand(
						ccCommand = { playerCC.pause(scope) },
						stbCommand = { playerSTB.pause(scope) },
						noCommand = { log("[$TAG.pause] player Can´t pause") }
		)
	}

	override fun play(scope: CoroutineScope)
	{
		log("[$TAG.play]")

		getDevice()?.type.launchCommand(
						ccCommand = { playerCC.play(scope) },
						stbCommand = { playerSTB.play(scope) },
						noCommand = { log("[$TAG.play] player Can´t play") }
		)
	}

	override fun stop(scope: CoroutineScope)
	{
		log("[$TAG.stop]")

		getDevice()?.type.launchCommand(
						ccCommand = { playerCC.stop(scope) },
						stbCommand = { playerSTB.stop(scope) },
						noCommand = { log("[$TAG.stop] player Can´t stop") }
		)
	}

	override fun seek(scope: CoroutineScope, position: Long)
	{
		log("[$TAG.seek] $position")

		getDevice()?.type.launchCommand(
						ccCommand = { playerCC.seek(scope, position) },
						stbCommand = { playerSTB.seek(scope, position) },
						noCommand = { log("[$TAG.seek] player Can´t seek") }
		)
	}

	override fun sendSeekLive(scope: CoroutineScope, timeStampInSeconds: Long)
	{
		log("[$TAG.sendSeekLive] $timeStampInSeconds")

		getDevice()?.type.launchCommand(
						ccCommand = { playerCC.sendSeekLive(scope, timeStampInSeconds) },
						stbCommand = { playerSTB.sendSeekLive(scope, timeStampInSeconds) },
						noCommand = { log("[$TAG.sendSeekLive]  player Can´t seek") }
		)
	}

	override fun startOver(scope: CoroutineScope, channelId: String)
	{
		log("[$TAG.startOver] $channelId")

		getDevice()?.type.launchCommand(
						ccCommand = { playerCC.startOver(scope, channelId) },
						stbCommand = { playerSTB.startOver(scope, channelId) },
						noCommand = { log("[$TAG.startOver] player Can´t startOver") }
		)
	}

	override fun launchLive(scope: CoroutineScope, channelId: String, position: Long?)
	{
		log("[$TAG.launchLive]")

		// First verify if is a channel switch or not
		when (val content: Send2TVPlayerContent? = send2TVContent.orNull())
		{
			null -> launchCommandLive(scope, channelId, position)
			else ->
			{
				// Both ids go through the same parser so the current channel and the requested one
				// can be compared directly.
				val channelContentId = ChannelIdParser.parseId(content.content.orNull())
				val channelRemoteId = ChannelIdParser.parseId(channelId)

				val currentDuration = content.currentPosition.getTime()
				val lastTimeLeft = ChannelIdParser.currentTime()

				// Only launch live if it is a different channel or if the current position is older than the current time
				if (channelRemoteId != channelContentId
					|| channelRemoteId == channelContentId
					&& (currentDuration < lastTimeLeft)) launchCommandLive(scope, channelId, position)
			}
		}
	}

	// Shared by both launchLive branches; its no-command log is labelled backToLive.
	private fun launchCommandLive(scope: CoroutineScope, channelId: String, position: Long?)
	{
		getDevice()?.type.launchCommand(
						ccCommand = { playerCC.launchLive(scope, channelId, position) },
						stbCommand = { playerSTB.launchLive(scope, channelId, position) },
						noCommand = { log("[$TAG.backToLive] player Can´t back to live") }
		)
	}

	override fun setSelectedAudio(scope: CoroutineScope, audioKey: String)
	{

		log("[$TAG.setSelectedAudio] $audioKey")

		// An empty key is never forwarded to either player, and only a log line is written.
		if (audioKey.isNotEmpty())
		{
			getDevice()?.type.launchCommand(
							ccCommand = { playerCC.setSelectedAudio(scope, audioKey) },
							stbCommand = { playerSTB.setSelectedAudio(scope, audioKey) },
							noCommand = { log("[$TAG.setSelectedAudio] player Can´t setSelectedAudio $audioKey") }
			)
		}
		else log("[$TAG.setSelectedAudio] setSelectedAudio not update without a key")
	}

	override fun updateVolume(volume: Int, scope: CoroutineScope)
	{
		log("[$TAG.updateVolume] $volume")

		// Signalled before the device check, so it fires even when no device is paired.
		PlayerEvents.onPlayerIdle()

		getDevice()?.type.launchCommand(
						ccCommand = { playerCC.updateVolume(volume, scope) },
						stbCommand = { playerSTB.updateVolume(volume, scope) },
						noCommand = { log("[$TAG.updateVolume] player Can´t updateVolume to $volume") }
		)
	}

	override fun setSelectedSubtitle(scope: CoroutineScope, subtitleKey: String)
	{
		log("[$TAG.updateSubtitle]  $subtitleKey")

		getDevice()?.type.launchCommand(
						ccCommand = { playerCC.setSelectedSubtitle(scope, subtitleKey) },
						stbCommand = { playerSTB.setSelectedSubtitle(scope, subtitleKey) },
						noCommand = { log("[$TAG.updateSubtitle] player Can´t updateSubtitle $subtitleKey") }
		)
	}

	// Each getter asks only the player matching the current device type. With no device, or a type
	// other than CHROMECAST or STB, it returns its literal fallback (false, "", 0L, an empty
	// Option or an empty list) and logs the value on every read.
	override val isReadyToCast get() = getDeviceData({ playerCC.isReadyToCast }, { playerSTB.isReadyToCast }, false).also { log("[$TAG.isReadyToCast] $it") }
	override val deviceType get() = getDeviceData({ playerCC.deviceType }, { playerSTB.deviceType }, "").also { log("[$TAG.getDeviceType] $it") }
	override val isPaused get() = getDeviceData({ playerCC.isPaused }, { playerSTB.isPaused }, false).also { log("[$TAG.isPaused] $it") }
	override val isPlaying get() = getDeviceData({ playerCC.isPlaying }, { playerSTB.isPlaying }, false).also { log("[$TAG.isPlaying] $it") }
	override fun isPlayingNow(id: Long, mediaType: MediaType) = getDeviceData({ playerCC.isPlayingNow(id, mediaType) }, { playerSTB.isPlayingNow(id, mediaType) }, false).also { log("[$TAG.isPlayingNow] $it") }
	override val isPlaybackActive get() = getDeviceData({ playerCC.isPlaybackActive }, { playerSTB.isPlaybackActive }, false).also { log("[$TAG.isPlaybackActive] $it") }
	override val isMuted get() = getDeviceData({ playerCC.isMuted }, { playerSTB.isMuted }, false).also { log("[$TAG.isMuted] $it") }
	override val isRequeringPin get() = getDeviceData({ playerCC.isRequeringPin }, { playerSTB.isRequeringPin }, false).also { log("[$TAG.isRequiringPin] $it") }
	override val mediaDuration get() = getDeviceData({ playerCC.mediaDuration }, { playerSTB.mediaDuration }, 0L).also { log("[$TAG.getMediaDuration] $it") }
	// Also read by launchLive to decide whether a live launch is needed.
	override val send2TVContent get() = getDeviceData({ playerCC.send2TVContent }, { playerSTB.send2TVContent }, Option.empty()).also { log("[$TAG.getRemoteMediaInformation]") }
	override val remoteType get() = getDeviceData({ playerCC.remoteType }, { playerSTB.remoteType }, Option.empty()).also { log("[$TAG.getRemoteType]") }
	// Read straight from the device rather than from a player, giving "" when none is paired.
	override val deviceName get() = (getDevice()?.name ?: "").also { log("[$TAG.getDeviceName] $it") }
	override val audios: List<CastConfigurationItem>
		get()
		{
			// This message is logged on every read, whether or not a device is paired.
			log("[$TAG.getAudios] nor CC neither STB")
			return getDeviceData({ playerCC.audios }, { playerSTB.audios }, listOf()).also { log("[$TAG.getAudios] $it") }
		}
	override val audioSelected get() = getDeviceData({ playerCC.audioSelected }, { playerSTB.audioSelected }, "").also { log("[$TAG.getAudioSelected] $it") }
	override val subtitles: List<CastConfigurationItem>
		get()
		{
			log("[$TAG.getSubtitles nor CC neither STB")
			return getDeviceData({ playerCC.subtitles }, { playerSTB.subtitles }, listOf()).also { log("[$TAG.getSubtitles] $it") }
		}
	override val subtitleSelected get() = getDeviceData({ playerCC.subtitleSelected }, { playerSTB.subtitleSelected }, "").also { log("[$TAG.getSubtitleSelected] $it") }

	// onError is passed unchanged to the chosen player. In the no-command branch it is not
	// invoked; only "failed" is logged.
	override fun launchPlayer(scope: CoroutineScope, isFromMiniplayer: Boolean, onError: ((LaunchPlayerError) -> Unit)?)
	{
		getDevice()?.type.launchCommand(
						ccCommand = { playerCC.launchPlayer(scope, isFromMiniplayer, onError) },
						stbCommand = { playerSTB.launchPlayer(scope, isFromMiniplayer, onError) },
						noCommand = { log("[$TAG.launchPlayer] failed") }
		)
	}

	override fun sendShowMiniguide()
	{
		getDevice()?.type.launchCommand(
						ccCommand = { playerCC.sendShowMiniguide() },
						stbCommand = { playerSTB.sendShowMiniguide() },
						noCommand = { log("[$TAG.sendShowMiniguide] failed") }
		)
	}

	// Runs the matching player's setPinRequested. With no device, the call evaluates to the Unit
	// fallback and nothing is sent.
	override fun setPinRequested() = getDeviceData({ playerCC.setPinRequested() }, { playerSTB.setPinRequested() }, Unit).also { log("[$TAG.setPinRequested] $it") }

	private fun startObserveDevice()
	{
		// Each pairing emission replaces the stored device. An empty emission also publishes
		// STOPPED, so playerState observers see playback end.
		observePairingDevice { device ->
			log("[$TAG.observePairingState] $device")
			this.device = device
			if (device.isEmpty()) behaviorPlayerState.onNext(Option.just(PlayState.STOPPED))
		}
	}

	@SuppressLint("CheckResult")
	private fun startObserveVolumeState()
	{
		// volumeState is the behaviorVolume subject, so a value it already holds is replayed on
		// subscription and sent once at startup too. Delivery moves to the IO scheduler before
		// updateVolume runs, and errors are only logged.
		volumeState
			.observeOn(get<Scheduler>(CoreModule2.schedulerIoKey))
			.subscribeBy(onError = { log(it) }, onNext = { volume -> updateVolume(volume) })
	}

	//////FUNCTIONS GETTER
	private fun getDevice() = device.orNull().also { log("[getDevice] $it") }
	// Only the lambda for the current type is invoked, so the other player is never touched. The
	// device is read once per call, so the choice reflects the pairing at that moment.
	private fun <T> getDeviceData(ifChromeCast: () -> T, ifSTB: () -> T, fallback: T) = when (getDevice()?.type)
	{
		RemoteType.CHROMECAST -> ifChromeCast()
		RemoteType.STB -> ifSTB()
		else -> fallback
	}
}
