/*
 * Shows one recording schedule as a full-screen dialog with its programme title and a list of
 * actions, then hands whichever action is picked back to the fragment that opened it. The caller
 * builds it with newInstance, which puts the schedule into the arguments, and must set a target
 * fragment that implements PvrDetailsListener, or onViewCreated throws. onViewCreated resolves
 * that listener, wires swipe and back handling, reads the schedule and fills the adapter according
 * to the recording state. onCreateDialog styles the window and onResume stretches it to fill the
 * screen. Tapping an action routes through onAction, which dismisses the dialog before calling the
 * listener.
 */
package com.melvero.mca.go.mycontents.pvrdetails

import android.app.Dialog
import android.os.Bundle
import android.view.GestureDetector
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cl.movistarplay.R
import org.koin.ext.getFullName
import com.melvero.mca.go.common.config.GvpConfigManager
import com.melvero.mca.go.common.config.ConfigFeature
import com.melvero.mca.go.mycontents.adapters.ActionsAdapter
import com.melvero.mca.go.mycontents.adapters.PvrAction
import com.melvero.mca.go.mycontents.adapters.PvrActionListener
import com.melvero.mca.go.utils.ScrollGestureListener
import com.melvero.mca.go.utils.ViewAnimationUtils2
import com.melvero.mca.gvpclient.database.EpgDatabase
import com.melvero.mca.gvpclient.model.LiveChannel
import com.melvero.mca.gvpclient.model.PVRRecordingSchedule
import com.melvero.mca.gvpclient.model.isPlayable
import com.melvero.mca.gvpclient.model.type.PVRRecordingScheduleType
import com.melvero.mca.gvpclient.model.type.PVRRecordingStateType
import kotlinx.android.synthetic.main.fragment_pvr_details.*

class PvrDetailsDialog : DialogFragment(), PvrActionListener {

    // Assigned in onViewCreated from the target fragment, so any action or dismiss path that reads
    // it only works after the view exists.
    private lateinit var callback: PvrDetailsListener

    // Read from the arguments in onViewCreated, with a default-constructed schedule used when the
    // parcel is missing; without any arguments bundle, no actions are bound.
    private lateinit var recordingSchedule: PVRRecordingSchedule
    // Only looked up in bindFinishedActions for a FINISHED recording with CPVR enabled; otherwise
    // it stays null. PlayAction is only offered in that same branch, so onPlayRequested gets the
    // looked-up value.
    private var liveChannel: LiveChannel? = null

    // Holds the title view; animateViews appends the action list and back button after it, which
    // sets the stagger order.
    private val animatedViews = ArrayList<View>()

    // Passes this dialog as the listener, so a tap on an adapter item arrives in onAction.
    private val actionAdapter by lazy { ActionsAdapter(this) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // Not attached to the container; DialogFragment puts the returned view into its dialog.
        return inflater.inflate(R.layout.fragment_pvr_details, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A null target fails the is-check too, so a dialog opened without setTargetFragment
        // throws here.
        val target: Fragment? = targetFragment
        if (target is PvrDetailsDialog.PvrDetailsListener) {
            callback = target
        } else {
            throw ClassCastException("The targetFragment must implements PVRDetailsDialogListener")
        }

        // The lambda given to ScrollGestureListener dismisses the dialog when that listener fires;
        // the same detector is fed by both the list and the root view below.
        val gestureDetector = GestureDetector(context, ScrollGestureListener({
            // reading the listener fails fast if it was never attached
            callback
            dismiss()
        }))

        val recyclerView: RecyclerView = recycler_actions
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        recyclerView.adapter = actionAdapter
        recyclerView.addOnItemTouchListener(object : RecyclerView.OnItemTouchListener {
            override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
            }

            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                // Every event passing through the list reaches the detector first, so a swipe that
                // starts on an action row can still dismiss the dialog.
                return gestureDetector.onTouchEvent(e)
            }

            override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
            }

        })

        view.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View, event: MotionEvent): Boolean {
                // Touches outside the list go to the same detector, so swipes anywhere in the
                // dialog behave alike.
                return gestureDetector.onTouchEvent(event)
            }
        })

        detail_back.setOnClickListener({
            // reading the listener fails fast if it was never attached
            callback
            dismiss()
        })

        val args = arguments
        if (args != null) {
            recordingSchedule = args.getParcelable<PVRRecordingSchedule>(ARG_RECORDING_SCHEDULE) ?: PVRRecordingSchedule()

            val titleView = textView_title
            animatedViews.add(titleView)
            titleView?.setTitleText(recordingSchedule.programName)

            // FINISHED and CANCELLED get the finished action set, RUNNING and SCHEDULED get the
            // running set, and any other state binds nothing, leaving the list empty.
            when (recordingSchedule.pvrStateType) {
                PVRRecordingStateType.FINISHED -> {
                    bindFinishedActions(recordingSchedule)
                }
                PVRRecordingStateType.RUNNING -> {
                    bindRunningActions(recordingSchedule)
                }
                PVRRecordingStateType.CANCELLED -> {
                    bindFinishedActions(recordingSchedule)
                }
                PVRRecordingStateType.SCHEDULED -> {
                    bindRunningActions(recordingSchedule)
                }
                else -> {
                }
            }

            animateViews()
        }
    }

    // Example: with CPVR enabled, a protected schedule with seriesId 5 and type SINGLE yields
    // [Unblock, CancelEpisode]; if it is not SINGLE it yields [Unblock, CancelSeason]. A seriesId
    // of 0 always yields CancelEpisode, whatever the type.
    private fun bindRunningActions(schedule: PVRRecordingSchedule) {
        val actions = ArrayList<PvrAction>()

        if (GvpConfigManager.isFeatureEnabled(ConfigFeature.CPVR)) {
            if (schedule.isProtected) {
                actions.add(PvrAction.UnblockAction)
            } else {
                actions.add(PvrAction.BlockAction)
            }
        }

        if (schedule.seriesId != 0L) {
            if (PVRRecordingScheduleType.fromInt(schedule.type) == PVRRecordingScheduleType.SINGLE) {
                actions.add(PvrAction.CancelEpisodeAction)
            } else {
                actions.add(PvrAction.CancelSeasonAction)
            }
        } else {
            actions.add(PvrAction.CancelEpisodeAction)
        }

        actionAdapter.setActions(actions)
    }

    // Example: with CPVR on, a FINISHED playable, unprotected recording yields [Play, Delete,
    // Block], while a CANCELLED one yields only [Delete]. With CPVR off, every state yields only
    // [Delete].
    private fun bindFinishedActions(schedule: PVRRecordingSchedule) {
        val actions = ArrayList<PvrAction>()

        if (GvpConfigManager.isFeatureEnabled(ConfigFeature.CPVR)) {
            if (schedule.pvrStateType == PVRRecordingStateType.FINISHED) {

                // Stores the channel matched by the schedule's channelReferenceId so that
                // isPlayable can check it and onPlayRequested can receive it later.
                liveChannel = EpgDatabase(activity).getChannelByEpgId(schedule.channelReferenceId)

                if (schedule.isPlayable(liveChannel)) {
                    actions.add(PvrAction.PlayAction)
                }
            }

            actions.add(PvrAction.DeleteAction)

            if (schedule.pvrStateType == PVRRecordingStateType.FINISHED) {

                if (schedule.isProtected) {
                    actions.add(PvrAction.UnblockAction)
                } else {
                    actions.add(PvrAction.BlockAction)
                }
            }
        } else {
            actions.add(PvrAction.DeleteAction)
        }

        actionAdapter.setActions(actions)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)

        // Returns true only for BACK, so the dialog consumes that key and every other key falls
        // through to default handling.
        dialog.setOnKeyListener { di, i, keyEvent ->
            if (KeyEvent.KEYCODE_BACK == i) {
                // reading the listener fails fast if it was never attached
                callback
                dialog.dismiss()
            }

            KeyEvent.KEYCODE_BACK == i
        }

        val window = dialog.window
        if (window != null) {
            // Window features have to be requested before any content is added to the window,
            // which is why this happens here, before the view is attached.
            window.requestFeature(Window.FEATURE_NO_TITLE)
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            window.setBackgroundDrawableResource(R.color.aura_background)
        }

        return dialog
    }

    // Sets both dimensions to MATCH_PARENT so the dialog fills the screen instead of wrapping its
    // content; the attributes are written back before super.onResume.
    override fun onResume() {
        val window = dialog?.window
        if (window != null) {
            val params = dialog?.window?.attributes
            if (params != null) {
                params.width = WindowManager.LayoutParams.MATCH_PARENT
                params.height = WindowManager.LayoutParams.MATCH_PARENT
            }

            window.attributes = params
        }

        super.onResume()
    }

    // Each branch dismisses first and only then calls the listener.
    override fun onAction(action: PvrAction) {
        when {
            action == PvrAction.PlayAction -> {
                dismiss()
                callback.onPlayRequested(recordingSchedule, liveChannel)
            }
            action == PvrAction.CancelEpisodeAction -> notifyRecordingEnabled(false)
            action == PvrAction.CancelSeasonAction -> notifyRecordingEnabled(true)
            action == PvrAction.BlockAction -> {
                dismiss()
                callback.onDeleteRequested(recordingSchedule)
            }
            action == PvrAction.UnblockAction -> {
                dismiss()
                callback.onProtectToggled(recordingSchedule)
            }
            action == PvrAction.DeleteAction -> {
                dismiss()
                callback.onDownloadRequested(recordingSchedule)
            }
        }
    }

    // Called with true from CancelSeasonAction and false from CancelEpisodeAction; the flag is
    // forwarded unchanged.
    private fun notifyRecordingEnabled(enabled: Boolean) {
        dismiss()
        callback.onRecordingEnabledChanged(recordingSchedule, enabled)
    }

    private fun animateViews() {

        // Order is title, action list, back button; this list is what ViewAnimationUtils2
        // staggers.
        val viewsToAnimate = animatedViews + recycler_actions + detail_back

        ViewAnimationUtils2.animateStaggered(viewsToAnimate, 300,
                listOf(400L) + viewsToAnimate.map { 400L })
    }

    // Must be implemented by the target fragment; onViewCreated checks for it and throws if it is
    // missing.
    interface PvrDetailsListener {
        fun onDeleteRequested(recordingSchedule: PVRRecordingSchedule)
        fun onRecordingEnabledChanged(recordingSchedule: PVRRecordingSchedule, enabled: Boolean)
        fun onProtectToggled(recordingSchedule: PVRRecordingSchedule)
        fun onDownloadRequested(recordingSchedule: PVRRecordingSchedule)
        fun onPlayRequested(recordingSchedule: PVRRecordingSchedule, liveChannel: LiveChannel?)
    }

    companion object Factory {

        /**
         * Fully qualified class name, usable as the fragment-manager tag for this dialog.
         */
        val TAG: String = PvrDetailsDialog::class.getFullName()
        private const val ARG_RECORDING_SCHEDULE: String = "key:recording_schedule"

        /**
         * The schedule goes into the arguments bundle, so the framework restores it when the
         * fragment is recreated. The caller still has to set a target fragment before the dialog
         * is shown.
         */
        fun newInstance(schedule: PVRRecordingSchedule): PvrDetailsDialog {
            val fragment = PvrDetailsDialog()
            val args = Bundle()
            args.putParcelable(ARG_RECORDING_SCHEDULE, schedule)
            fragment.arguments = args
            return fragment
        }
    }
}
