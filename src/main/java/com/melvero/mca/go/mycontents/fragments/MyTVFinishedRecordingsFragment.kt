/*
 * Shows finished and cancelled PVR recordings in a grid, reading them from the local EPG database
 * and asking the recording manager for fresh data once the last fetch is older than its refresh
 * interval. onResume reads the database in the background and then shows the cached list, starts a
 * fetch, or shows the empty state. Repository callbacks record which recording states have
 * arrived, and once the needed ones are in, the list is reloaded from the database. Adapter clicks
 * lead to a details dialog, playback, protection changes or removal of cancelled recordings, and
 * these act in place on the adapter's shared recordings list.
 */
package com.melvero.mca.go.mycontents.fragments

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.DiffUtil
import cl.movistarplay.R
import com.melvero.mca.go.actions.ContentActions
import com.melvero.mca.go.actions.DrawerActions
import com.melvero.mca.go.analytics.Breadcrumb
import com.melvero.mca.go.analytics2.AnalyticsTracker
import com.melvero.mca.go.common.config.ConfigFeature
import com.melvero.mca.go.common.config.GvpConfigManager
import com.melvero.mca.go.common.dialog2.AlertDialogHelper
import com.melvero.mca.go.common.util.DeviceUtils
import com.melvero.mca.go.di2.DispatcherModule
import com.melvero.mca.go.mycontents.adapters.FinishedRecordingsAdapter
import com.melvero.mca.go.mycontents.pvr.ScheduleDiffCallback
import com.melvero.mca.go.mycontents.pvrdetails.PvrDetailsDialog
import com.melvero.mca.go.mycontents.model.MyTvType
import com.melvero.mca.go.player.resume.ResumeDataManager
import com.melvero.mca.go.pvr.RecordingActions
import com.melvero.mca.go.send2tv.listeners.Send2TVPairing
import com.melvero.mca.go.user.resume.ItemResumeListener
import com.melvero.mca.go.mycontents.finishedrecordings.BaseMyTvFragment
import com.melvero.mca.gvpclient.cache.PvrRecordingManager
import com.melvero.mca.gvpclient.database.EpgDatabase
import com.melvero.mca.gvpclient.database.loadRecordingsByState
import com.melvero.mca.gvpclient.model.ItemResumeData
import com.melvero.mca.gvpclient.model.LiveChannel
import com.melvero.mca.gvpclient.model.PVRRecordingSchedule
import com.melvero.mca.gvpclient.model.isPlayable
import com.melvero.mca.gvpclient.model.type.PVRRecordingStateType
import com.melvero.mca.gvpclient.repositories.recording.PvrRepositoryListener
import com.melvero.mca.gvpclient.throwables.gvp.GvpException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.koin.core.Koin
import org.koin.core.KoinComponent
import org.koin.core.context.GlobalContext
import org.koin.core.inject

class MyTVFinishedRecordingsFragment : BaseMyTvFragment(),
    FinishedRecordingsAdapter.OnRecordingClickListener,
    PvrDetailsDialog.PvrDetailsListener,
    ItemResumeListener,
    PvrRepositoryListener, KoinComponent {

    /**
     * Resolves dependencies from the app-wide Koin context, so both `inject` and `getKoin().get`
     * use the global container.
     */
    override fun getKoin(): Koin = GlobalContext.get().koin

    private lateinit var mAdapter: FinishedRecordingsAdapter
    /**
     * Wall-clock time in milliseconds of the last fetch request; 0 makes the next onResume treat
     * the data as stale.
     */
    private var lastFetchTime = 0L
    /**
     * This flag and cancelledLoaded record which states have arrived since the last reload; both
     * are reset once a reload starts.
     */
    private var finishedLoaded = false
    private var cancelledLoaded = false
    /**
     * Holds the pending onResume load so that a new resume or a pause can cancel it and only one
     * load runs at a time.
     */
    private var resumeLoadJob: Job? = null

    private val send2TVPairing: Send2TVPairing by inject()
    private val mainScope: CoroutineScope by inject(DispatcherModule.mainScopeQualifier)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val spanCount = DeviceUtils.getColumnCount(requireActivity())
        val thumbWidthPx = DeviceUtils.getItemWidth(spanCount, requireActivity())
        // The thumbnail height comes from the width and a fixed ratio, e.g. a width of 340 px
        // gives 340 / 0.68 = 500 px.
        val thumbHeightPx = (thumbWidthPx / 0.68).toInt()
        // The adapter built here is the one onCreateView passes to inflateView, so it must exist
        // before the view is created.
        activity?.applicationContext?.let { appContext ->
            mAdapter = FinishedRecordingsAdapter(appContext, thumbWidthPx, thumbHeightPx).apply {
                listener = this@MyTVFinishedRecordingsFragment
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // `portrait` is a companion-level flag shared by every adapter instance, so it is
        // refreshed on each resume in case the orientation changed while paused.
        activity?.let { FinishedRecordingsAdapter.portrait = DeviceUtils.isPortrait(it) }
        val refreshMs =
            PvrRecordingManager.getInstance(activity)!!.refreshIntervalSeconds * 1000L
        // Stale when at least refreshMs has passed, e.g. with a 300 s interval the cutoff is
        // 300000 ms; since lastFetchTime starts at 0, the first resume always refreshes.
        val shouldRefresh = !(System.currentTimeMillis() - lastFetchTime < refreshMs)

        resumeLoadJob?.cancel()
        resumeLoadJob = GlobalScope.launch(Dispatchers.IO) {
            val recordings = fetchRecordings()
            launch(Dispatchers.Main) {
                // Cached rows are shown at once and refreshed only if stale; an empty cache
                // triggers a fetch with a spinner when stale; an empty cache that is still fresh
                // shows the empty state.
                when {
                    recordings.isNotEmpty() -> {
                        updateRecordings(recordings)
                        if (shouldRefresh) registerRepositoryListener()
                    }
                    shouldRefresh -> {
                        setLoadingVisible(true)
                        registerRepositoryListener()
                    }
                    else -> showEmptyState()
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        resumeLoadJob?.cancel()
        resumeLoadJob = null
        // Stops resume-data callbacks from reaching the adapter while the fragment is paused.
        ResumeDataManager.removeItemResumeListener(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflateView(inflater, container, mAdapter)

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        activity?.let { FinishedRecordingsAdapter.portrait = DeviceUtils.isPortrait(it) }
        // The orientation flag is set before refreshList so that the refresh sees the new value.
        refreshList()
    }

    /**
     * Combines FINISHED and CANCELLED rows, skipping null or empty results, and sorts them by
     * start time descending with ties broken by end time descending. For example, A(start 10, end
     * 12), B(start 10, end 11) and C(start 9) sort as A, B, C.
     */
    private suspend fun fetchRecordings(): List<PVRRecordingSchedule> {
        val finished = getKoin().get<EpgDatabase>().loadRecordingsByState(PVRRecordingStateType.FINISHED)
        val cancelled = getKoin().get<EpgDatabase>().loadRecordingsByState(PVRRecordingStateType.CANCELLED)
        val combined = ArrayList<PVRRecordingSchedule>()
        if (!finished.isNullOrEmpty()) combined.addAll(finished)
        if (!cancelled.isNullOrEmpty()) combined.addAll(cancelled)

        return ArrayList(combined).apply {
            sortWith(EndTimeTieBreakComparator(StartTimeDescComparator()))
        }
    }

    private fun reloadRecordings() {
        // Unlike the onResume load, this job is not stored, so a pause does not cancel it.
        GlobalScope.launch(Dispatchers.Default) {
            val recordings = fetchRecordings()

            launch(Dispatchers.Main) {
                if (recordings.isEmpty()) showEmptyState() else updateRecordings(recordings)
            }
        }
    }

    override fun onItemResumeFailure() {
        // On failure the adapter gets an empty map, which clears resume progress for every row.
        mAdapter.setResumeData(HashMap())
    }

    override fun onItemResumeSuccess(data: HashMap<String?, ItemResumeData?>?) {
        @Suppress("UNCHECKED_CAST")
        mAdapter.setResumeData((data ?: HashMap()) as HashMap<String, ItemResumeData>)
    }

    override fun onSchedulesUpdated(recordings: List<PVRRecordingSchedule>, type: PVRRecordingStateType) {
        handleRecordingState(type)
    }

    // Reloads the list once the recording states it depends on have been fetched
    private fun handleRecordingState(type: PVRRecordingStateType) {
        when (type) {
            PVRRecordingStateType.FINISHED -> finishedLoaded = true
            PVRRecordingStateType.CANCELLED -> cancelledLoaded = true
            else -> return
        }

        // With CPVR enabled, both FINISHED and CANCELLED must arrive before a reload; otherwise
        // FINISHED alone is enough. For example, with CPVR on, FINISHED alone waits, and the later
        // CANCELLED triggers the reload and resets both flags.
        if (GvpConfigManager.isFeatureEnabled(ConfigFeature.CPVR)) {
            if (finishedLoaded && cancelledLoaded) {
                reloadRecordings()
                finishedLoaded = false
                cancelledLoaded = false
            }
        } else if (finishedLoaded) {
            reloadRecordings()
            finishedLoaded = false
            cancelledLoaded = false
        }
    }

    override fun onError(e: GvpException) {
        // Resetting the timestamp makes the next resume treat the data as stale, and the user also
        // gets a retry prompt.
        lastFetchTime = 0L
        retryLoad()
    }

    override fun onStateChanged(type: PVRRecordingStateType) {
        handleRecordingState(type)
    }

    override fun onRecordingClick(schedule: PVRRecordingSchedule) {
        val activity = activity ?: return
        val dialog = PvrDetailsDialog.newInstance(schedule).apply {
            setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogFullScreenWithAnimation)
            // The program id becomes the request code through toInt, which keeps only the low 32
            // bits of the Long.
            setTargetFragment(this@MyTVFinishedRecordingsFragment, schedule.programId.toInt())
        }
        dialog.show(activity.supportFragmentManager.beginTransaction(), PvrDetailsDialog.TAG)
    }

    override fun onRecordingWithChannelClick(schedule: PVRRecordingSchedule, channel: LiveChannel?) {
        // Playable recordings go straight to playback; any others open the recording's on-now view
        // instead.
        if (schedule.isPlayable(channel)) playChannel(schedule, channel)
        else ContentActions.showRecordingOnNow(activity, schedule, Breadcrumb())
    }

    override fun onPlayRequested(schedule: PVRRecordingSchedule, channel: LiveChannel?) {
        playChannel(schedule, channel)
    }

    private fun playChannel(schedule: PVRRecordingSchedule, channel: LiveChannel?) {
        // While Send2TV is connected, playback is refused with an error dialog; with no channel,
        // nothing happens.
        if (send2TVPairing.isConnected()) {
            AlertDialogHelper.showDetailError(
                requireActivity(),
                R.string.player_error_content_not_available_for_cc
            )
        } else {
            if (channel != null) activity?.let { RecordingActions.playRecording(it, schedule, channel) }
        }
    }

    override fun onDeleteRequested(schedule: PVRRecordingSchedule) {
        AnalyticsTracker.trackProtectRecording(
            activity,
            schedule,
            schedule.trackId,
            schedule.uxReference
        )
        // A delete request is tracked as a protect event and passes shouldRemove = true, while a
        // protect toggle passes false.
        removeRecordingWithCleanup(schedule, true)
    }

    override fun onProtectToggled(schedule: PVRRecordingSchedule) {
        removeRecordingWithCleanup(schedule, false)
    }

    /**
     * Runs the protection call on the injected main scope; the callback finds the first adapter
     * row whose id string matches and sets its isProtected flag, without notifying the adapter
     * here.
     */
    private fun removeRecordingWithCleanup(schedule: PVRRecordingSchedule, shouldRemove: Boolean) {
        val activity = activity ?: return
        mainScope.launch {
            RecordingActions.protectRecording(schedule, shouldRemove, activity, object : RecordingActions.ProtectionCallback {
                override fun onProtectionChecked(schedule: PVRRecordingSchedule, isProtected: Boolean) {
                    val recordingId = schedule.id.toString()
                    for (recording in mAdapter.recordings) {
                        if (recordingId == recording.id.toString()) {
                            recording.isProtected = isProtected
                            break
                        }
                    }
                }
            })
        }
    }

    /**
     * Changes to the enabled state need no handling in this list.
     */
    override fun onRecordingEnabledChanged(schedule: PVRRecordingSchedule, isEnabled: Boolean) = Unit

    override fun onDownloadRequested(schedule: PVRRecordingSchedule) {
        // The download request is tracked as a delete and removes the cancelled recording; the
        // callbacks below drive the spinner and the list.
        AnalyticsTracker.trackDeleteRecording(
            activity,
            schedule,
            schedule.trackId,
            schedule.uxReference
        )
        setLoadingVisible(true)
        activity?.let { context ->
            mainScope.launch {
                RecordingActions.removeCancelledRecording(schedule, context, object : RecordingActions.RecordingCancelCallback {
                    override fun onStarted() {
                        setLoadingVisible(true)
                    }

                    override fun onDismissed() {
                        setLoadingVisible(false)
                    }

                    override fun onCancelled(schedule: PVRRecordingSchedule) {
                        // positionOf returns -1 when the row is absent; the size check guards
                        // removeAt, yet the selection at that index is cleared even when the row
                        // itself was out of range.
                        val index = mAdapter.positionOf(schedule)
                        if (index > -1) {
                            if (index < mAdapter.recordings.size) {
                                mAdapter.recordings.removeAt(index)
                                mAdapter.notifyItemRemoved(index)
                            }
                            mAdapter.removeSelection(index)
                        }
                        setLoadingVisible(true)
                        // After a removal the list is fetched again, with the spinner shown until
                        // the repository calls back.
                        registerRepositoryListener()
                    }

                    override fun onError(schedule: PVRRecordingSchedule, e: GvpException) {
                        // The selection is cleared in both branches; a known row is redrawn alone,
                        // otherwise the whole list is rebound.
                        val index = mAdapter.positionOf(schedule)
                        mAdapter.removeSelection(index)
                        if (index > -1) {
                            mAdapter.selectedPosition = -1
                            mAdapter.notifyItemChanged(index)
                        } else {
                            mAdapter.selectedPosition = -1
                            mAdapter.notifyDataSetChanged()
                        }
                        setLoadingVisible(false)
                        AlertDialogHelper.showMyTvError(requireActivity(), e)
                    }
                })
            }
        }
    }

    override fun retryLoad() {
        // The error view's retry button starts a new fetch with the loading indicator shown.
        showError(View.OnClickListener {
            setLoadingVisible(true)
            registerRepositoryListener()
        })
    }

    override fun getType(): MyTvType = MyTvType.FINISHED_RECORDINGS

    private fun updateRecordings(recordings: List<PVRRecordingSchedule>?) {
        setRecyclerVisible(true)
        if (recordings != null) {
            // The diff must be computed before the in-place clear, since mAdapter.recordings is
            // the old list; dispatching after the replacement lets the adapter animate the change.
            val diff = DiffUtil.calculateDiff(ScheduleDiffCallback(mAdapter.recordings, recordings))
            mAdapter.recordings.clear()
            mAdapter.recordings.addAll(recordings)
            diff.dispatchUpdatesTo(mAdapter)
        }
        // Resume progress is requested after each list update, and the result arrives through
        // onItemResumeSuccess or onItemResumeFailure.
        ResumeDataManager.fetchItemsResumeData(this, true)
    }

    private fun registerRepositoryListener() {
        // The timestamp marks when the request is made, not when it succeeds, so repeated resumes
        // within the interval do not fetch again.
        lastFetchTime = System.currentTimeMillis()
        PvrRecordingManager.getInstance(activity)!!.fetchFinishedRecordings(this)
    }

    private fun showEmptyState() {
        showNoContent(
            R.string.mytv_no_content_finished_recordings_title,
            R.string.mytv_no_content_finished_recordings_description,
            R.string.mytv_no_content_finished_recordings_button,
            View.OnClickListener { DrawerActions.openTvGuide() },
            R.drawable.ic_mytv_finished_recordings
        )
    }

    /**
     * Orders schedules by start time, newest first, through compareValues with the arguments
     * swapped.
     */
    private class StartTimeDescComparator : Comparator<PVRRecordingSchedule> {
        override fun compare(lhs: PVRRecordingSchedule, rhs: PVRRecordingSchedule): Int {
            return compareValues(rhs.startTime, lhs.startTime)
        }
    }

    private class EndTimeTieBreakComparator(
        private val innerComparator: Comparator<PVRRecordingSchedule>
    ) : Comparator<PVRRecordingSchedule> {
        override fun compare(lhs: PVRRecordingSchedule, rhs: PVRRecordingSchedule): Int {
            val comparison = innerComparator.compare(lhs, rhs)
            // Only when the inner comparator reports a tie does it fall back to end time, latest
            // first.
            return if (comparison == 0) compareValues(rhs.endTime, lhs.endTime) else comparison
        }
    }

    companion object {
        private val TAG = MyTVFinishedRecordingsFragment::class.java.simpleName
    }
}
