/*
 * Sends playback commands to the paired device over its DIAL service. On construction it
 * subscribes, on the IO scheduler, to the pairing state of the pairer named NAMED_PAIRER_GRAPHENE.
 * It caches the device's DIAL service on Paired and clears it on any other state. Every Player
 * method builds a command, fills in its parameters and passes it to launch. launch runs the
 * command synchronously on the cached service, or fails with PlayerError when none is cached.
 */
package com.melvero.mca.go.send2tv.data.player.connectsdk.graphene

import arrow.core.Option
import arrow.core.Try

import com.connectsdk.device.ConnectableDevice
import com.connectsdk.service.DIALService
import com.melvero.mca.go.send2tv.api.builder.CommandBuilder
import com.melvero.mca.go.send2tv.api.builder.graphene.launcher.LaunchSimpleLive
import com.melvero.mca.go.send2tv.api.pair.Paired
import com.melvero.mca.go.send2tv.data.utils.executeCommandSync
import com.melvero.mca.go.send2tv.data.utils.getDialService
import com.melvero.mca.go.send2tv.di.ObservableModule
import com.melvero.mca.go.send2tv.di.STBModule
import com.melvero.mca.go.send2tv.error.PlayerError
import com.melvero.mca.go.send2tv.log.Logger
import com.melvero.mca.go.send2tv.repository.pair.Pairer
import com.melvero.mca.go.send2tv.repository.pair.device
import com.melvero.mca.go.send2tv.repository.player.Player
import com.melvero.mca.go.send2tv.utils.getLogger

import io.reactivex.rxkotlin.subscribeBy

import org.koin.core.KoinComponent
import org.koin.core.get

class GraphenePlayer : KoinComponent, Logger by getLogger(), Player {
  /**
   * After onError the stream ends, so later pairing changes are not observed and dialService keeps
   * its last value.
   */
  private val pairerDisposable = get<Pairer<ConnectableDevice>>(STBModule.NAMED_PAIRER_GRAPHENE)
      .pairingState
      .observeOn(get(ObservableModule.NAMED_SCHEDULERS_IO))
      .subscribeBy(
          onError = { debug(TAG, "[pairerDisposable.onError] $it") ; error(TAG, it) },
          onNext = {
            debug(TAG, "[pairerDisposable.onNext]")
            if (it is Paired) dialService = it.device.device().getDialService()
            else clear()
          }
      )

  /**
   * Volatile because it is written on the IO scheduler thread and read by whichever thread runs
   * the suspend methods.
   */
  @Volatile
  private var dialService: Option<DIALService> = Option.empty()

  override suspend fun setAudio(audio: String) = launch(SetAudio().setLanguage(audio))

  override suspend fun setSubtitle(subtitle: String) = launch(SetSubtitle().setLanguage(subtitle))

  override suspend fun play() = launch(Play)

  override suspend fun pause() = launch(Pause)

  override suspend fun stop() = launch(Stop)

  override suspend fun seek(position: Long) = launch(Seek().setPosition(position))

  override suspend fun startOver(channelId: String) = launch(LaunchLiveStartOver().setChannelId(channelId))

  override suspend fun goToLive(channelId: String, position: Long?) = launch(LaunchSimpleLive().apply {
    setChannelId(channelId)
    // setPosition is skipped when position is null, so no position is added to the command.
    if (position != null) setPosition(position)
  })

  override suspend fun setVolume(volume: Int) = launch(SetVolume().setVolume(volume))

  /**
   * Reads dialService once; when it is empty, before pairing or after unpairing, this returns a
   * failed Try instead of throwing.
   */
  private suspend fun launch(command: CommandBuilder): Try<Unit> =
      dialService
          .fold({ Try.raise(PlayerError("No dial service to launch player command")) }, {
            it.executeCommandSync(command)
          })

  private fun clear() {
    dialService = Option.empty()
  }

  companion object {
    private val TAG = GraphenePlayer::class.java.simpleName
  }
}
