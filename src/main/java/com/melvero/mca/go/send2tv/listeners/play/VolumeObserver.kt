package com.melvero.mca.go.send2tv.listeners.play

import android.database.ContentObserver
import android.media.AudioManager
import android.os.Handler

import com.melvero.mca.go.di2.CoreModule2
import com.melvero.mca.go.send2tv.LoggerSend2TV

import io.reactivex.subjects.BehaviorSubject

import org.koin.core.KoinComponent
import org.koin.core.inject

/**
 * [VolumeObserver] observes volume changes and publishes them normalized to 0-100.
 */
class VolumeObserver : ContentObserver(Handler()), LoggerSend2TV, KoinComponent {
    private val TAG: String = javaClass.simpleName
    private val audioManager: AudioManager by inject()

    // Volume
    private val behaviorVolume: BehaviorSubject<Int> by inject(CoreModule2.behaviourVolumeAppKey)


    /**
     * Calculates actual volume between 0 and 100 for every volume change and publishes it.
     */
    override fun onChange(selfChange: Boolean) {
        super.onChange(selfChange)
        log("[$TAG.onChange] $selfChange  AudioManager.STREAM_MUSIC=" + AudioManager.STREAM_MUSIC)

        // Only STREAM_MUSIC is read; selfChange does not affect the value.
        val actualVolume =
                normalizeVolume(
                        audioManager.getStreamVolume(AudioManager.STREAM_MUSIC),
                        audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC))
        sendVolume(actualVolume)
    }

    /**
     * Publishes [actualVolume] when it differs from the last published value.
     */
    private fun sendVolume(actualVolume: Int) {
        // The value is null before the first publish, so the first reading is always emitted;
        // equal repeats are dropped.
        val lastVolume = behaviorVolume.value
        if (lastVolume == null || actualVolume != lastVolume) {
            log("[$TAG.sendVolume] $actualVolume")
            behaviorVolume.onNext(actualVolume)
        }
    }

    /**
     * Keeps volume value into range of 0-100
     *
     * @param volume Current volume value of media player
     * @param maxVolume Maximum volume of media player
     */
    private fun normalizeVolume(volume: Int, maxVolume: Int): Int {
        // Integer division truncates: volume 7 of max 15 gives 46. A max of zero or less yields 0,
        // avoiding division by zero.
        return if (maxVolume > 0) (volume * 100 / maxVolume) else 0
    }
}
