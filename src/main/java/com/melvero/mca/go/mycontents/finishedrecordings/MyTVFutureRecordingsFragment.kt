/*
 * Shows the user's running and scheduled recordings as a list, with loading, empty and error
 * states. On start it asks PvrRecordingManager to fetch running and scheduled recordings,
 * registers for its callbacks, and at the same time loads what the EPG database already holds. The
 * callbacks (onStateChanged, onRecentlyUpdated, onFetchFailed) reload from the database through
 * loadSchedules, and the result is passed to the adapter or to the empty state on the main thread.
 * Adapter item events open the details dialog or run cancel and protect flows through
 * RecordingActions. The registration made in onStart is removed in onStop using the stored id.
 */
package com.melvero.mca.go.mycontents.finishedrecordings

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import cl.movistarplay.R
import com.melvero.mca.go.analytics.Breadcrumb
import com.melvero.mca.go.analytics2.AnalyticsTracker
import com.melvero.mca.go.common.util.DeviceUtils
import com.melvero.mca.go.di2.DispatcherModule
import com.melvero.mca.go.mycontents.adapters.ScheduledRecordingsAdapter
import com.melvero.mca.go.mycontents.pvrdetails.PvrDetailsDialog
import com.melvero.mca.go.mycontents.model.MyTvType
import com.melvero.mca.go.pvr.RecordingActions
import com.melvero.mca.go.actions.ContentActions
import com.melvero.mca.go.actions.DrawerActions
import com.melvero.mca.gvpclient.cache.PvrRecordingManager
import com.melvero.mca.gvpclient.database.EpgDatabase
import com.melvero.mca.gvpclient.database.loadRecordingsByState
import com.melvero.mca.gvpclient.model.LiveChannel
import com.melvero.mca.gvpclient.model.PVRRecordingSchedule
import com.melvero.mca.gvpclient.model.type.PVRRecordingStateType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.koin.core.Koin
import org.koin.core.KoinComponent
import org.koin.core.context.GlobalContext
import org.koin.core.get
import org.koin.core.inject

class MyTVFutureRecordingsFragment : BaseMyTvFragment(), ScheduledRecordingsAdapter.ScheduleListener,
    PvrDetailsDialog.PvrDetailsListener, PvrRecordingManager.RecordingCallback,  KoinComponent {

    /**
     * Used only by showRecordingDialog to launch the protection flow.
     */
    private val mainScope: CoroutineScope by inject<CoroutineScope>(DispatcherModule.mainScopeQualifier)
    /**
     * Set by onStateChanged; together with runningReceived it delays the reload until both states
     * have been reported.
     */
    private var scheduledReceived = false
    companion object {
        private val TAG = MyTVFutureRecordingsFragment::class.java.simpleName

        /**
         * Makes the recycler visible before handing the schedules to the adapter.
         */
        fun updateSchedules(f: MyTVFutureRecordingsFragment, list: List<PVRRecordingSchedule>) {
            f.setRecyclerVisible(true)
            f.mAdapter.setSchedules(list)
        }

        fun showEmptyState(f: MyTVFutureRecordingsFragment) {
            f.showNoContent(
                R.string.mytv_no_content_future_recordings_title,
                R.string.mytv_no_content_future_recordings_description,
                R.string.mytv_no_content_future_recordings_button,
                View.OnClickListener { DrawerActions.openTvGuide() },
                R.drawable.ic_mytv_future_recordings
            )
        }
    }

    private var runningReceived = false
    /**
     * Id returned by registerCallback in onStart, kept so onStop unregisters the same
     * registration.
     */
    private var listenerId: Int = 0
    /**
     * Created in onCreate only when the activity's application context is available; onCreateView
     * reads it, so the fragment must be attached by onCreate.
     */
    private lateinit var mAdapter: ScheduledRecordingsAdapter
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val screenWidth = DeviceUtils.getItemWidth(
            DeviceUtils.getColumnCount(activity),
            activity
        )
        // Height follows the item width, for example a width of 340 gives 340 / 0.68 = 500.
        val maxHeight = (screenWidth / 0.68).toInt()
        activity?.applicationContext?.let {
            mAdapter = ScheduledRecordingsAdapter(it, screenWidth, maxHeight)
            mAdapter.setListener(this)
        }
    }

    override fun onResume() {
        super.onResume()
        // The tablet flag is read again on resume and on configuration change.
        ScheduledRecordingsAdapter.initTabletFlag(activity)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflateView(inflater, container, mAdapter)
    }

    override fun onStart() {
        super.onStart()
        // Inicia el fetch usando el manager
        listenerId = PvrRecordingManager.getInstance(activity)!!.run {
            fetchRunningAndScheduled(null)
            registerCallback(this@MyTVFutureRecordingsFragment)
        }

        // Carga inicial usando el mismo método suspend
        GlobalScope.launch(Dispatchers.IO) {
            val schedules = loadSchedules()
            launch(Dispatchers.Main) {
                // The fragment may have been detached or its view destroyed while the database was
                // read.
                if (activity == null || view == null) return@launch
                if (schedules.isNotEmpty()) {
                    updateSchedules(this@MyTVFutureRecordingsFragment, schedules)
                } else {
                    // Sin fetch en curso y con la caché actualizada muestra el estado vacío; si no, loading
                    val pvrManager = PvrRecordingManager.getInstance(activity)!!
                    // An empty result counts as "no recordings" only if no fetch is running and
                    // the cache is recent; otherwise loading stays visible until a callback
                    // triggers a reload.
                    if (!pvrManager.isFetching && pvrManager.isRecentlyUpdated()) {
                        showEmptyState(this@MyTVFutureRecordingsFragment)
                    } else {
                        setLoadingVisible(true)
                    }
                }
            }
        }
    }

    /**
     * Running recordings are added before scheduled ones, and a null or empty result for either
     * state is skipped. Entries failing isStateDefined are dropped and duplicates are not removed.
     */
    private suspend fun loadSchedules(): List<PVRRecordingSchedule> {
        val running = get<EpgDatabase>().loadRecordingsByState(PVRRecordingStateType.RUNNING)
        val scheduled = get<EpgDatabase>().loadRecordingsByState(PVRRecordingStateType.SCHEDULED)
        val selected = mutableListOf<PVRRecordingSchedule>().apply {
            if (!running.isNullOrEmpty()) addAll(running)
            if (!scheduled.isNullOrEmpty()) addAll(scheduled)
        }.filter { PVRRecordingSchedule.isStateDefined(it) }
        // Sorts by start time, then end time: two items starting at 20:00 and ending at 21:00 and
        // 20:30 end up with the 20:30 one first.
        return selected.sortedWith(compareBy({ it.startTime }, { it.endTime }))
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        ScheduledRecordingsAdapter.initTabletFlag(activity)
        // Re-reads the tablet flag for the new configuration before refreshing the list.
        refreshList()
    }

    override fun onStop() {
        super.onStop()
        // Uses a safe call here, so a missing manager simply skips unregistering.
        PvrRecordingManager.getInstance(activity)?.unregisterCallback(listenerId)
    }

    /**
     * A recent cache update reloads the list from the database.
     */
    override fun onRecentlyUpdated() {
        onClosed()
    }

    private fun onClosed() {
        // Unlike the initial load in onStart, an empty result here always shows the empty state,
        // with no check of fetch or cache status.
        GlobalScope.launch(Dispatchers.Default) {
            val selected = loadSchedules()
            // Update UI from Main Thread
            launch(Dispatchers.Main) {
                if (activity == null || view == null) return@launch
                selected.let {
                    if (selected.isEmpty()) {
                        showEmptyState(this@MyTVFutureRecordingsFragment)
                    } else {
                        updateSchedules(this@MyTVFutureRecordingsFragment, selected)
                    }
                }
            }
        }
    }

    override fun onFetchFailed() {
        // The error is shown only when no fetch is still running; because of != true, a null
        // manager also leads to the error.
        if (PvrRecordingManager.getInstance(activity)?.isFetching != true) {
            retryLoad()
        }
    }

    /**
     * The retry click shows loading and asks the manager to refresh; the new data arrives through
     * the same callbacks.
     */
    override fun retryLoad() {
        showError(View.OnClickListener {
            setLoadingVisible(true)
            PvrRecordingManager.getInstance(activity)?.refreshRecordings()
        })
    }

    override fun getType(): MyTvType {
        return MyTvType.FUTURE_RECORDINGS
    }

    override fun onOptionsClick(`object`: PVRRecordingSchedule) {
        activity?.supportFragmentManager?.let { supportFragmentManager ->
            val dialog = PvrDetailsDialog.newInstance(`object`)
            dialog.setStyle(
                DialogFragment.STYLE_NORMAL,
                R.style.DialogFullScreenWithAnimation
            )
            // The program id converted to Int is used as the request code that links the dialog
            // back to this fragment.
            dialog.setTargetFragment(this@MyTVFutureRecordingsFragment, `object`.programId.toInt())
            dialog.show(
                supportFragmentManager.beginTransaction(),
                PvrDetailsDialog.TAG
            )
        }
    }

    override fun onItemClick(`object`: PVRRecordingSchedule) {
        ContentActions.showRecordingOnNow(
            activity,
            `object`,
            Breadcrumb()
        )
    }

    /**
     * Analytics is tracked before the cancel flow starts. Confirming shows loading until a
     * callback reloads the list, and cancelling shows the list again.
     */
    override fun onRecordingEnabledChanged(`object`: PVRRecordingSchedule, enabled: Boolean) {
        AnalyticsTracker.trackCancelRecordingAction(
            activity,
            `object`,
            `object`.trackId,
            `object`.uxReference
        )
        activity?.let { context ->
            RecordingActions.cancelRecording(`object`, enabled, context, object:
                 RecordingActions.SeriesCancelCallback {
                    override fun onConfirm() {
                        setLoadingVisible(true)
                    }

                    override fun onCancel() {
                        setRecyclerVisible(true)
                    }
            })
        }
    }

    /**
     * Tracks the protect event, then uses the same protection flow with isDelete set to true.
     */
    override fun onDeleteRequested(`object`: PVRRecordingSchedule) {
        AnalyticsTracker.trackProtectRecording(
            activity,
            `object`,
            `object`.trackId,
            `object`.uxReference
        )
        showRecordingDialog(`object`, true)
    }

    override fun onPlayRequested(`object`: PVRRecordingSchedule, channel: LiveChannel?) {
        //no used
    }

    override fun onProtectToggled(`object`: PVRRecordingSchedule) {
        showRecordingDialog(`object`, false)
    }

    /**
     * Runs protectRecording in mainScope; when protection is checked, the adapter's protected flag
     * for that recording is updated.
     */
    private fun showRecordingDialog(recordingSchedule: PVRRecordingSchedule, isDelete: Boolean) {
        activity?.let { context ->
            mainScope.launch {
                RecordingActions.protectRecording(
                    recordingSchedule,
                    isDelete,
                    context,
                    object :
                        RecordingActions.ProtectionCallback {
                        override fun onProtectionChecked(`object`: PVRRecordingSchedule, isProtected: Boolean) {
                            mAdapter.setProtectedFlag(`object`, isProtected)
                        }
                    })
            }
        }
    }

    override fun onDownloadRequested(`object`: PVRRecordingSchedule) {
        //no used
    }
    /**
     * States other than SCHEDULED and RUNNING are ignored. For example, RUNNING followed by
     * SCHEDULED reloads once and clears both flags, so a later SCHEDULED on its own does not
     * reload.
     */
    override fun onStateChanged(state: PVRRecordingStateType) {
        when (state) {
            PVRRecordingStateType.SCHEDULED -> scheduledReceived = true
            PVRRecordingStateType.RUNNING -> runningReceived = true
            else -> return
        }
        // Reload only once both running and scheduled recordings have arrived
        if (scheduledReceived && runningReceived) {
            onClosed()
            scheduledReceived = false
            runningReceived = false
        }
    }

    /**
     * inject and get resolve from the global Koin context.
     */
    override fun getKoin(): Koin = GlobalContext.get().koin

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
