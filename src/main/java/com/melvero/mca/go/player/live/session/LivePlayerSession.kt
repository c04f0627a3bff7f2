/*
 * Holds the state of one live playback: channel, schedule, stream, parental PIN, a position and a
 * duration in seconds. While the stored raw position is 0, positionSeconds reads as
 * SeekBarHelper.currentTimeSeconds(). Once a nonzero value is set, positionSeconds returns that
 * value. Setting it back to 0 returns to following the clock. Equality and hashing use channel,
 * schedule, stream, raw position and duration, and leave out the PIN.
 */
package com.melvero.mca.go.player.live.session

import com.melvero.mca.go.player.playback.SeekBarHelper
import com.melvero.mca.go.utils.DateUtils
import com.melvero.mca.gvpclient.model.LiveChannel
import com.melvero.mca.gvpclient.model.LiveSchedule
import com.melvero.mca.gvpclient.model.LiveStream
import timber.log.Timber

/**
 * Because it's a live experience position is the live time position unless
 * positionSeconds has been set to a new value
 */
class LivePlayerSession {
    companion object {
        private val logTag = LivePlayerSession::class.simpleName
    }

    @JvmField var channel: LiveChannel? = null
    @JvmField var schedule: LiveSchedule? = null
    @JvmField var stream: LiveStream? = null

    @JvmField var parentalPin: String? = null

    private var rawPositionSeconds: Long = 0

    val channelId: Long
        get() {
            // Gives -1 when no channel is set.
            return channel?.id ?: -1
        }

    var positionSeconds: Long
        get() {
            // Zero is the "unset" marker, so a real position of 0 cannot be stored. Setting 0
            // makes reads follow the current time again.
            return if (rawPositionSeconds == 0L) SeekBarHelper.currentTimeSeconds() else rawPositionSeconds
        }
        set(value) {
            Timber.tag(logTag).v("[setPositionSeconds] value=$value(${DateUtils.formatTimestamp(value)})")
            rawPositionSeconds = value
        }

    var durationSeconds: Long = 0

    override fun toString(): String {
        val sb = StringBuilder()
                .append("LivePlayerSession(channel=").append(channel?.id).append('-').append(channel?.name)
                .append(", schedule=").append(schedule?.id).append('-').append(schedule?.name)
                .append(", positionSeconds_=").append(rawPositionSeconds)
                .append(", durationSeconds=").append(durationSeconds)
                .append(", parentalPin=").append(parentalPin)
                .append(", stream=").append(stream)
                .append(", )")

        return sb.toString()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LivePlayerSession) return false

        // Compares the raw position, not the getter. Two sessions that both follow the current
        // time therefore compare equal whatever the clock reads.
        return channel == other.channel &&
                schedule == other.schedule &&
                stream == other.stream &&
                rawPositionSeconds == other.rawPositionSeconds &&
                durationSeconds == other.durationSeconds
    }

    override fun hashCode(): Int {
        // Covers the same fields as equals, so sessions that compare equal also hash equally.
        var result = channel?.hashCode() ?: 0
        result = 31 * result + (schedule?.hashCode() ?: 0)
        result = 31 * result + (stream?.hashCode() ?: 0)
        result = 31 * result + rawPositionSeconds.hashCode()
        result = 31 * result + durationSeconds.hashCode()
        return result
    }
}
