/*
 * Posts player, track-selection and licence-error events to the default EventBus from one place.
 * Each method builds the matching event from its arguments, or reuses a singleton object when
 * there are none, and hands it to the subscribers registered for that type. Inline bodies are
 * copied into Kotlin callers, and @JvmStatic gives Java callers static methods.
 */
package com.melvero.mca.go.actions

import com.melvero.mca.go.common.media.ContentItem
import com.melvero.mca.go.data.download.DrmDownloader
import org.greenrobot.eventbus.EventBus

/**
 * Silences the warning that inlining gains little when no lambda parameter is taken.
 */
@Suppress("NOTHING_TO_INLINE")
object EventBusPoster {
    @JvmStatic
    inline fun postSubtitleAndAudio(item: ContentItem, subtitles: List<DrmDownloader.Track.LanguageTrack>, audios: List<DrmDownloader.Track.LanguageTrack>) {
        EventBus.getDefault().post(SelectSubtitleAndAudioEvent(item, subtitles, audios))
    }

    @JvmStatic
    inline fun postSelectSubtitle(item: ContentItem, subtitles: List<DrmDownloader.Track.LanguageTrack>) {
        EventBus.getDefault().post(SelectSubtitleEvent(item, subtitles))
    }

    @JvmStatic
    inline fun postSelectAudio(item: ContentItem, audios: List<DrmDownloader.Track.LanguageTrack>) {
        EventBus.getDefault().post(SelectAudioEvent(item, audios))
    }

    @JvmStatic
    inline fun postPlayerReset() {
        EventBus.getDefault().post(PlayerResetEvent)
    }

    @JvmStatic
    inline fun postPlayerStop() {
        EventBus.getDefault().post(PlayerStopEvent)
    }

    @JvmStatic
    inline fun postRenewLicenceError(item: ContentItem) {
        EventBus.getDefault().post(RenewLicenceErrorEvent(item))
    }

    @JvmStatic
    inline fun postPlayerRelease() {
        EventBus.getDefault().post(PlayerReleaseEvent)
    }

    @JvmStatic
    inline fun postItem(item: ContentItem) {
        // Posts the item itself, not a wrapper, so subscribers must accept a ContentItem.
        EventBus.getDefault().post(item)
    }

    @JvmStatic
    inline fun postList(list: List<ContentItem>) {
        EventBus.getDefault().post(list)
    }
}
