/*
 * Shows two radio lists, one for audio and one for subtitle languages, plus an optional autoplay
 * switch. Each list comes from a comma-separated language order in the global config, with a
 * default entry inserted at position 0. A click only updates the adapter's checked flags, redraws
 * the list and sends analytics. The chosen codes and the switch state are written to
 * SharedPreferencesManager only in onDestroyView, by reading the adapters. Because the adapters
 * are lateinit, onViewCreated must have run before onDestroyView.
 */
package com.melvero.mca.go.preferences.fragments

import android.os.Bundle
import android.preference.PreferenceFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Switch

import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cl.movistarplay.R

import com.melvero.mca.go.AppResources
import com.melvero.mca.go.analytics2.AnalyticsTracker
import com.melvero.mca.go.common.config.AnalyticsSettings2
import com.melvero.mca.go.common.config.GvpConfigManager
import com.melvero.mca.go.data.preferences.local.SharedPreferencesManager
import com.melvero.mca.go.preferences.language.adapter.LanguageAdapter
import com.melvero.mca.go.utils.ViewUtils
import com.melvero.mca.go.utils.mapping.SubscriptionMapper

class AudioSubtitlesPreferenceFragment: PreferenceFragment() {

    private val tag: String = AudioSubtitlesPreferenceFragment::class.java.simpleName
    private lateinit var audiosAdapter: LanguageAdapter
    private lateinit var subtitlesAdapter: LanguageAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Analytics fires on every view creation, so recreating the view counts as another access.
        AnalyticsTracker.trackAudioSettingsAccess(activity)
        return inflater.inflate(R.layout.fragment_audio_subtitles_preference, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // For an audio order of "spa,eng", there are two tokens; tokens the parser maps to null
        // are dropped, the rest are sorted, and the default is added first. If the global config
        // or its order is null, the list holds only the default entry.
        audiosAdapter = LanguageAdapter(((GvpConfigManager as AnalyticsSettings2).getGlobal()?.languageOrder?.audio?.split(",")?.asSequence()?.mapNotNull(SubscriptionMapper.PreferenceParser)?.sortedWith(SubscriptionMapper.PreferenceComparator())?.toMutableList() ?: mutableListOf()).apply { add(0, SubscriptionMapper.getDefaultLanguagePreference(activity)) }){ audio ->
            audiosAdapter.selectLanguage(audio.iso639_2)
            saveAudioLanguage(audio.iso639_2)
            // selectLanguage only flips isChecked flags, so without this refresh the previously
            // checked radio button would still look selected.
            audiosAdapter.notifyDataSetChanged()
        }
        view.findViewById<RecyclerView>(AppResources.ViewIds.recycler_audios).apply {
            layoutManager = LinearLayoutManager(activity)
            isNestedScrollingEnabled = true
            adapter = audiosAdapter
        }
        // If the stored code matches no entry, nothing is checked, and getSelectedLanguageCode
        // later stores "".
        audiosAdapter.selectLanguage(SharedPreferencesManager.getAudioLanguage(activity))

        // Unlike audio, subtitle tokens are trimmed before parsing, so " eng" becomes "eng". This
        // path also uses a different parser and comparator.
        subtitlesAdapter = LanguageAdapter(((GvpConfigManager as AnalyticsSettings2).getGlobal()?.languageOrder?.subtitle?.split(",")?.asSequence()?.map(SubscriptionMapper.TrimStringFunction)?.mapNotNull(SubscriptionMapper.PreferenceOrNullParser)?.sortedWith(SubscriptionMapper.SortedPreferenceComparator())?.toMutableList() ?: mutableListOf()).apply { add(0, SubscriptionMapper.getDefaultLanguagePreference(activity)) }) { subtitle ->
            subtitlesAdapter.selectLanguage(subtitle.iso639_2)
            saveSubtitleLanguage(subtitle.iso639_2)
            subtitlesAdapter.notifyDataSetChanged()
        }
        view.findViewById<RecyclerView>(AppResources.ViewIds.recycler_subtitles).apply {
            layoutManager = LinearLayoutManager(activity)
            isNestedScrollingEnabled = true
            adapter = subtitlesAdapter
        }
        subtitlesAdapter.selectLanguage(SharedPreferencesManager.getSubtitleLanguage(activity))

        // When binge-watching is disabled, the switch group is hidden, gets no listener, and its
        // state is never saved.
        if (GvpConfigManager.isBingeWatchingEnabled()) {
            // configure autoplay switch
            view.findViewById<Switch>(AppResources.ViewIds.switch_autoplay).apply {
                isChecked = SharedPreferencesManager.isBingeWatchingAutoPlay(activity)
                // The listener only reports analytics; the value is stored in onDestroyView.
                setOnCheckedChangeListener { _, isChecked ->
                    saveAutoPlay(isChecked)
                }
            }
            ViewUtils.setVisibleFlag(view.findViewById<Group>(AppResources.ViewIds.group_switch), true)
        } else {
            ViewUtils.setVisibleFlag(view.findViewById<Group>(AppResources.ViewIds.group_switch), false)
        }
    }

    override fun onDestroyView() {
        // Selections are persisted only here, when the view is torn down, not at click time.
        SharedPreferencesManager.setSubtitleLanguage(activity, subtitlesAdapter.getSelectedLanguageCode())
        SharedPreferencesManager.setAudioLanguage(activity, audiosAdapter.getSelectedLanguageCode())
        if (GvpConfigManager.isBingeWatchingEnabled()) {
            // This must be read before super.onDestroyView while the fragment's view is still
            // available; the !! assumes the layout contains switch_autoplay.
            val autoPlay = view?.findViewById<Switch>(AppResources.ViewIds.switch_autoplay)
            SharedPreferencesManager.setAutoPlay(activity, autoPlay!!.isChecked)
        }
        super.onDestroyView()
    }


    // Save methods

    private fun saveAudioLanguage(selected: String?) {
        // Despite the names, the save methods only send analytics events.
        AnalyticsTracker.trackAudioChanged(activity, selected)
    }

    private fun saveSubtitleLanguage(selected: String?) {
        AnalyticsTracker.trackSubtitlesChanged(activity, selected)
    }

    private fun saveAutoPlay(autoPlay: Boolean) {
        AnalyticsTracker.trackBingeWatching(activity, autoPlay)
    }
}
