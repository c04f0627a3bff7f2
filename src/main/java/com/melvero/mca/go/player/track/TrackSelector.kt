/*
 * Keeps the chosen audio and subtitle language codes for playback and decides them from resume
 * data, remote state, the server default order, user preferences and language pairings. Track
 * lists come either from the cast session through reloadTracks or from the device player and
 * content through loadTracks. setSelectedTracksAsInitial should run after one of these, because it
 * checks every candidate against audioTracks and subtitles. The choices then go to the device
 * player through applyTracksTo or to the cast session through applySelectedTracks. Throughout, an
 * empty string means not chosen yet and "zxx" means subtitles off.
 */
package com.melvero.mca.go.player.track

import com.melvero.mca.drm.model.Track
import com.melvero.mca.player.PlaybackController
import com.melvero.mca.go.common.media.ContentItem
import com.melvero.mca.go.common.util.DeviceUtils
import com.melvero.mca.go.di2.DispatcherModule
import com.melvero.mca.go.player.playback.PlaybackTrackUtils
import com.melvero.mca.go.send2tv.listeners.play.Send2TVPlay
import com.melvero.mca.gvpclient.model.Subtitle
import com.melvero.mca.gvpclient.model.config.LanguageOrder
import com.melvero.mca.gvpclient.model.interfaces.ResumeItem
import com.melvero.mca.gvpclient.model.type.MediaType
import kotlinx.coroutines.CoroutineScope
import org.koin.core.KoinComponent
import org.koin.core.inject

/**
 * Server'dan gelen dil tercihleri, altyazı listesi, device audio track'larını
 * birleştirerek kullanıcıya gösterilecek track listelerini ve seçimleri yöneten store.
 */
class TrackSelector : KoinComponent {

    companion object {
        private val TAG = TrackSelector::class.simpleName
    }

    private val send2TVPlay: Send2TVPlay by inject()
    private val scope: CoroutineScope by inject(DispatcherModule.defaultScopeQualifier)

    /**
     * Starts from the cast session's choice, so setSelectedTracksAsInitial keeps a carried-over
     * pair when both codes exist in the loaded lists.
     */
    var selectedSubtitle: String = send2TVPlay.subtitleSelected
    var selectedAudio: String = send2TVPlay.audioSelected
    var subtitles: List<Subtitle>? = null
    /**
     * Each entry pairs an audio code with a subtitle code; used to find a subtitle for a chosen
     * audio and the reverse.
     */
    var languageOrders: List<LanguageOrder>? = arrayListOf()
    /**
     * A pair of empty strings means no default; setSelectedTracksAsInitial tests each field
     * against "".
     */
    var defaultOrder: LanguageOrder? = LanguageOrder("", "")
    var userPreferences: LanguageOrder? = LanguageOrder("", "")
    /**
     * Passed to PlaybackTrackUtils to order the device's embedded subtitles and audio tracks.
     */
    var ordinationLanguageOrder: LanguageOrder? = null
    var isRemote: Boolean = false
    var resumeItem: ResumeItem? = null

    private var audioTracks: List<Track>? = null

    /**
     * Send2TVPlay'den track'leri yeniden yükler
     */
    fun reloadTracks() {
        audioTracks = PlaybackTrackUtils.toEmbeddedTracks(send2TVPlay.audios)
        subtitles = PlaybackTrackUtils.getCastSubtitles(send2TVPlay.subtitles)
    }

    /**
     * İlk device track'lerini ayarlar
     */
    fun loadTracks(contentItem: ContentItem?, player: PlaybackController, currentMediaType: MediaType?) {
        // The content item's own subtitle list is used only for non-trailer content that does not
        // use embedded subtitles and has a non-empty list; otherwise the player's embedded tracks
        // are read.
        subtitles = if (contentItem != null && currentMediaType != MediaType.TRAILER && contentItem.usesEmbeddedSubtitles().not() && !contentItem.subtitles.isNullOrEmpty()) {
            contentItem?.subtitles?.let { ArrayList(it) } ?: emptyList()
        } else {
            // Tracks tagged "und" (ISO 639 undetermined) are dropped, so they never appear as a
            // choice.
            PlaybackTrackUtils.getEmbeddedSubtitles(player, ordinationLanguageOrder)
                .filterNot { it.language.isoCode == "und" }
        }

        audioTracks = PlaybackTrackUtils.getOrderedTracks(player, ordinationLanguageOrder)

        // Runs after the subtitle list is final, so it works on whichever source was picked above.
        PlaybackTrackUtils.ensureOffSubtitle(subtitles)
    }

    /**
     * Seçilen track'leri device player'a uygular
     *
     * @param player Device player
     */
    fun applyTracksTo(player: PlaybackController?) {
        // Does nothing until the player is prepared, so the caller must call again once it is
        // ready.
        if (player != null && player.isPrepared()) {
            applySubtitle(player)
            applyAudio(player)
        }
    }

    /**
     * Seçilen track'leri Send2TVPlay'e uygular
     */
    fun applySelectedTracks() {
        send2TVPlay.apply {
            setSelectedSubtitle(scope, selectedSubtitle)
            setSelectedAudio(scope, selectedAudio)
        }
    }

    /**
     * Seçilen audio track code'unu döner
     */
    fun getSelectedAudioCode(): String {
        // An empty selection falls back to the resume item's audio code, or "" when there is no
        // resume item.
        return if (selectedAudio != "") {
            selectedAudio
        } else {
            resumeItem?.audioCode.orEmpty()
        }
    }

    /**
     * Seçilen altyazı track id'sini döner
     */
    fun getSelectedSubtitleId(): Int {
        // Returns -1 when no subtitle matches the selection, or when nothing is selected and there
        // is no resume item.
        return if (selectedSubtitle != "") {
            findSubtitleId()
        } else {
            resumeItem?.subtitleId ?: -1
        }
    }

    /**
     * Listelerdeki altyazı track id'sini set eder
     *
     * @param selectedTrackInfoId Track id
     */
    fun setSubtitleById(selectedTrackInfoId: Int) {
        // An unknown id or a null list gives "zxx", which applySubtitle treats as subtitles off;
        // e.g. id 7 with only ids 1 and 2 listed turns subtitles off.
        selectedSubtitle = subtitles?.firstOrNull { it.id == selectedTrackInfoId.toLong() }?.language?.isoCode ?: "zxx"
    }

    /**
     * Listeden altyazı track id'sini döner
     *
     * @return TrackInfo id
     */
    fun findSubtitleId(): Int {
        // For "zxx" this returns -1 unless the list itself holds a "zxx" entry.
        return subtitles?.firstOrNull { it.language.isoCode == selectedSubtitle }?.id?.toInt() ?: -1
    }

    /**
     * Seçili audio track'ı değiştirir
     */
    fun changeAudioTrack(
        audio: String,
        isUserInteraction: Boolean
    ) {
        // A code that normalizes to null is stored as "".
        selectedAudio = DeviceUtils.normalizeLanguageCode(audio).orEmpty()

        // Only a user change on the device re-pairs the subtitle: with orders [(tur, eng), (tur,
        // ger)] and only ger available, picking tur sets the subtitle to ger; with no match the
        // subtitle stays as it was.
        if (isUserInteraction && !isRemote) {
            if (audioTracks?.map { it.language }?.contains(selectedAudio) == true) {
                selectedSubtitle = (languageOrders?.filter { it.audio == selectedAudio } ?: arrayListOf())
                    .filter { subtitles?.map { subtitle -> subtitle.language.isoCode }?.contains(it.subtitle) == true }
                    .firstOrNull()?.subtitle ?: selectedSubtitle
            }
        }
    }

    /**
     * Seçili altyazı track'ını değiştirir
     */
    fun changeSubtitleTrack(subtitle: String) {
        selectedSubtitle = DeviceUtils.normalizeLanguageCode(subtitle).orEmpty()
    }

    /**
     * Seçilen altyazıyı device player'a uygular
     */
    private fun applySubtitle(player: PlaybackController) {
        // -1 turns subtitles off on the device player.
        if (selectedSubtitle == "zxx") {
            player.selectSubtitleTrack(-1)
        } else {
            // List codes are normalized before comparing because the selection was normalized by
            // the change methods.
            val selectedSubTitle = subtitles?.firstOrNull { DeviceUtils.normalizeLanguageCode(it.language.isoCode) == selectedSubtitle }
            if (selectedSubTitle != null) {
                val url = selectedSubTitle.url
                // A blank url means an embedded track, chosen by id; otherwise the external file
                // is added with its index in the list.
                if (url.isNullOrBlank()) {
                    player.selectSubtitleTrack(selectedSubTitle.id.toInt())
                } else {
                    player.addSubtitleTrack(url, subtitles?.indexOf(selectedSubTitle) ?: 0)
                }
            }
        }
    }

    private fun applyAudio(player: PlaybackController) {
        // When no track has the selected language, track id 0 is chosen.
        val validAudio = audioTracks?.firstOrNull { it.language == selectedAudio }?.id ?: 0

        player.selectAudioTrack(validAudio)
    }

    /**
     * Resume verisi, remote durumu, TV oturumu ve dil tercihlerine göre başlangıç track'lerini seçer
     */
    fun setSelectedTracksAsInitial() {
        // A pair that is already set and present in both lists is kept as is.
        if (selectedAudio != "" && selectedSubtitle != "") {
            if (audioTracks?.map { it.language }?.contains(selectedAudio) == true && subtitles?.map { it.language.isoCode }?.contains(selectedSubtitle) == true) {
                return
            }
        }

        // Clears the pair so that each step below starts from "not chosen".
        selectedAudio = ""
        selectedSubtitle = ""
        val defaultOrder = defaultOrder ?: LanguageOrder("", "")
        val userPreferencesValid = userPreferences ?: LanguageOrder("", "")
        val languageOrders = languageOrders ?: arrayListOf()

        // Resume data counts only when dateIns is positive; the subtitle matches by id or code and
        // falls back to "zxx", so any resume with at least one audio track ends the method below.
        resumeItem?.let { resume ->
            if (resume.dateIns > 0) {
                selectedAudio = audioTracks?.firstOrNull { it.language == resume.audioCode }?.language
                    ?: audioTracks?.firstOrNull()?.language.orEmpty()
                selectedSubtitle =
                    subtitles?.firstOrNull { resume.subtitleId == it.id.toInt() || resume.subtitleCode == it.language?.isoCode }?.language?.isoCode ?: "zxx"
            }
        }
        if (selectedAudio != "" && selectedSubtitle != "") {
            return
        }

        // Remote playback takes the first audio track and no subtitles, ignoring the default order
        // and preferences.
        if (isRemote) {
            selectedAudio = audioTracks?.firstOrNull()?.language ?: ""
            selectedSubtitle = "zxx"
            return
        }

        // Subtitle falls back to "zxx", so this returns whenever at least one audio track exists.
        if ((defaultOrder.audio != "" || defaultOrder.subtitle != "")) {
            selectedAudio = audioTracks?.firstOrNull { it.language == defaultOrder.audio }?.language
                ?: audioTracks?.firstOrNull()?.language.orEmpty()
            selectedSubtitle =
                subtitles?.firstOrNull { it.language.isoCode == defaultOrder.subtitle }?.language?.isoCode ?: "zxx"
            if (selectedAudio != "" && selectedSubtitle != "") {
                return
            }
        }

        // With no preferences, the first language order whose audio and subtitle both exist is
        // used; if none exists both stay "".
        if (userPreferencesValid.audio == "" && userPreferencesValid.subtitle == "") {
            val mutualOrder = languageOrders
                .filter { order ->
                    audioTracks?.map { it.language }?.contains(order.audio) == true &&
                        subtitles?.map { it.language.isoCode }?.contains(order.subtitle) == true
                }
            selectedAudio = mutualOrder.firstOrNull()?.audio ?: ""
            selectedSubtitle = mutualOrder.firstOrNull()?.subtitle ?: ""
        }

        // Only when the preferred audio exists is a subtitle paired to it from the language
        // orders, or "zxx".
        if (userPreferencesValid.audio != "" && userPreferencesValid.subtitle == "") {
            if (audioTracks?.map { it.language }?.contains(userPreferencesValid.audio) == true) {
                selectedAudio = userPreferencesValid.audio
                selectedSubtitle = languageOrders
                    .filter { it.audio == selectedAudio }
                    .filter { order -> subtitles?.map { it.language.isoCode }?.contains(order.subtitle) == true }
                    .firstOrNull()?.subtitle ?: "zxx"
            }
        }

        // The audio may stay "" here when no order pairs an available audio with this subtitle;
        // the fallback below fills it.
        if (userPreferencesValid.audio == "" && userPreferencesValid.subtitle != "") {
            if (subtitles?.map { it.language.isoCode }?.contains(userPreferencesValid.subtitle) == true) {
                selectedSubtitle = userPreferencesValid.subtitle
                selectedAudio = languageOrders
                    .filter { it.subtitle == selectedSubtitle }
                    .filter { order -> audioTracks?.map { it.language }?.contains(order.audio) == true }
                    .firstOrNull()?.audio ?: ""
            }
        }

        // Both preferences set: handled like the default order, with the first track and "zxx" as
        // fallbacks.
        if (userPreferencesValid.audio != "" && userPreferencesValid.subtitle != "") {
            selectedAudio = audioTracks?.firstOrNull { it.language == userPreferencesValid.audio }?.language
                ?: audioTracks?.firstOrNull()?.language.orEmpty()
            selectedSubtitle =
                subtitles?.firstOrNull { it.language.isoCode == userPreferencesValid.subtitle }?.language?.isoCode ?: "zxx"
        }

        if (selectedAudio != "" && selectedSubtitle != "") {
            return
        }

        // With no audio tracks at all the audio stays "", while the subtitle always ends up set.
        if (selectedAudio == "") {
            selectedAudio = audioTracks?.firstOrNull()?.language.orEmpty()
        }

        if (selectedSubtitle == "") {
            selectedSubtitle = "zxx"
        }
    }
}
