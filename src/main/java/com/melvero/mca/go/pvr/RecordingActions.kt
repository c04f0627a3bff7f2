/*
 * Performs user actions on recordings: removing or cancelling a single recording, toggling
 * protection, cancelling a recording or a whole series after confirmation, and starting playback.
 * Each operation object (ProtectOperation, ScheduleRequest, PvrRecordingRequest) is fetched from
 * the Koin root scope on every call, so no request state is kept between actions. Progress and
 * outcomes reach the caller through the nested callback interfaces, while errors are also shown to
 * the user with AlertDialogHelper. Playback first signs in a trusted device, then requests a
 * recording URL, falling back from DASH to SmoothStreaming when no URL comes back.
 */
package com.melvero.mca.go.pvr

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import cl.movistarplay.R
import com.melvero.mca.go.actions.PlayerActions
import com.melvero.mca.go.analytics.Breadcrumb
import com.melvero.mca.go.common.config.GvpConfigManager
import com.melvero.mca.go.common.dialog2.AlertDialogHelper
import com.melvero.mca.go.common.media.ContentItem
import com.melvero.mca.go.common.util.DeviceUtils
import com.melvero.mca.go.preferences.AppPreferences
import com.melvero.mca.go.send2tv.listeners.Send2TVPairing
import com.melvero.mca.gvpclient.GVPClient
import com.melvero.mca.gvpclient.GvpSession
import com.melvero.mca.gvpclient.GvpSessionListener
import com.melvero.mca.gvpclient.model.LiveChannel
import com.melvero.mca.gvpclient.model.PVRRecordingSchedule
import com.melvero.mca.gvpclient.model.RecordingUrl
import com.melvero.mca.gvpclient.model.type.MediaType
import com.melvero.mca.gvpclient.model.type.PVRRecordingStateType
import com.melvero.mca.gvpclient.model.type.StreamType
import com.melvero.mca.gvpclient.recording.schedule.CompletionCallback
import com.melvero.mca.gvpclient.recording.schedule.ProtectOperation
import com.melvero.mca.gvpclient.recording.schedule.ProtectOutcome
import com.melvero.mca.gvpclient.recording.schedule.PvrRecordingRequest
import com.melvero.mca.gvpclient.recording.schedule.ScheduleRequest
import com.melvero.mca.gvpclient.recording.schedule.ScheduleResult
import com.melvero.mca.gvpclient.request.GvpRequestListener
import com.melvero.mca.gvpclient.request.GvpResponse
import com.octo.android.robospice.request.listener.RequestListener
import com.melvero.mca.gvpclient.request.user.GetRecordingUrlRequest
import com.melvero.mca.gvpclient.throwables.gvp.GvpException
import org.koin.core.KoinComponent

/**
 * Utility class providing common actions to be performed on recorded and scheduled programs.
 */
object RecordingActions : KoinComponent {
    @JvmStatic
    val tag = javaClass.simpleName
    /**
     * Resolved lazily from the Koin root scope, so nothing is looked up until the first access.
     */
    private val send2TVPairing: Send2TVPairing by getKoin().rootScope.inject()

    /**
     * Common callbacks for cancel recording operation.
     */
    interface RecordingCancelCallback {
        // Called before the cancel request is sent, so the caller can show progress while it runs.
        fun onStarted()

        // Called when the cancel request succeeds.
        fun onCancelled(schedule: PVRRecordingSchedule)

        // Called with the error from a failed cancel request.
        fun onError(schedule: PVRRecordingSchedule, error: GvpException)

        // Called only by removeCancelledRecording for a schedule that is already CANCELLED, where
        // no request is sent.
        fun onDismissed()
    }

    /**
     * Common callbacks for protect recording operation.
     */
    interface ProtectionCallback {
        /**
         * isProtected comes from the recording in the server result, not from the force flag that
         * was requested.
         */
        fun onProtectionChecked(schedule: PVRRecordingSchedule, isProtected: Boolean)
    }

    /**
     * A schedule already in the CANCELLED state gets an informational dialog followed straight
     * away by onDismissed, with no request. Any other state goes through cancelRecordingRequest,
     * which reports onStarted and then onCancelled or onError.
     */
    @JvmStatic
    suspend fun removeCancelledRecording(schedule: PVRRecordingSchedule, context: Context, callback: RecordingCancelCallback) {
        if (schedule.getPVRStateType() == PVRRecordingStateType.CANCELLED) {
            AlertDialogHelper.showResourceMessage(
                context,
                R.string.mytv_finished_recordings_cancelled_delete_title,
                R.string.mytv_finished_recordings_cancelled_delete_message
            )
            callback.onDismissed()
        } else {
            cancelRecordingRequest(schedule, context, callback)
        }
    }

    /**
     * On success the callback always fires first. On failure only the error dialog is shown and
     * the callback is never called, so callers waiting on it see no answer.
     */
    suspend fun protectRecording(schedule: PVRRecordingSchedule, force: Boolean, context: Context, callback: ProtectionCallback) {
        when (val result = getKoin().rootScope.get<ProtectOperation>().withSchedule(schedule).withForce(force).execute()) {
            is ProtectOutcome.Success -> {
                callback.onProtectionChecked(schedule, result.recording.isProtected)
                // The block popup appears only when the blocked-content preference is set and the
                // recording is now protected. Clearing the preference before showing the popup
                // means it shows once until the preference is set again.
                if (AppPreferences.isBlockedPvrContent(context) && result.recording.isProtected) {
                    AppPreferences.clearBlockedPvrContent(context)
                    with(context) {
                        val title: String = getString(R.string.mytv_future_recordings_blockpopup_title)
                        val message: String = getString(R.string.mytv_future_recordings_blockpopup_message)
                        AlertDialogHelper.showMessageDialog(this, title, message)
                    }
                }
            }
            is ProtectOutcome.Failure -> {
                AlertDialogHelper.showMyTvError(context, result.error)
            }
        }
    }

    /**
     * onStarted fires before the suspending execute, and exactly one of onError or onCancelled
     * follows once the result arrives.
     */
    private suspend fun cancelRecordingRequest(schedule: PVRRecordingSchedule, context: Context, callback: RecordingCancelCallback) {
        callback.onStarted()
        when (val result = getKoin().rootScope.get<ScheduleRequest>().withSchedule(schedule).execute()) {
            is ScheduleResult.Failure -> callback.onError(schedule, result.error)
            is ScheduleResult.Success -> callback.onCancelled(schedule)
        }
    }

    /* SERIES CANCEL AREA */

    @JvmStatic
    fun cancelRecording(schedule: PVRRecordingSchedule, isSeries: Boolean, context: Context, callback: SeriesCancelCallback) {
        // The OK button leads to the series cancel. The cancel button and dismissing the dialog
        // both call only onCancel, so no request is sent.
        if (isSeries) { // if is series ask the user to stop following the series
            AlertDialog.Builder(context)
                .setIcon(DeviceUtils.getDialogIcon(context))
                .setTitle(R.string.detail_cancel_season_question_title)
                .setMessage(R.string.detail_cancel_season_question)
                .setPositiveButton(R.string.dialog_button_ok) { _: DialogInterface, _: Int -> cancelSeries(schedule, context, callback) }
                .setNegativeButton(R.string.dialog_button_cancel) { _: DialogInterface, _: Int -> callback.onCancel() }
                .setOnCancelListener { callback.onCancel() }
                .show()
        } else { // if is not series cancel the recording directly
            startCancelRecording(schedule, false, context, callback)
        }
    }

    private fun cancelSeries(schedule: PVRRecordingSchedule, context: Context, callback: SeriesCancelCallback) {
        startCancelRecording(schedule, true, context, callback)
    }

    /**
     * isSeries is passed as the force flag, so a series cancel is sent with force true and a
     * single recording with force false.
     */
    private fun startCancelRecording(schedule: PVRRecordingSchedule, isSeries: Boolean, context: Context, callback: SeriesCancelCallback) {
        callback.onConfirm()

        getKoin().rootScope.get<PvrRecordingRequest>()
            .setSchedule(schedule)
            .setForce(isSeries)
            .execute(object : CompletionCallback {
                // onCancel runs on both error and completion, so callers always receive it as the
                // end signal after onConfirm. Only errors also show a dialog.
                override fun onError(error: GvpException) {
                    callback.onCancel()
                    AlertDialogHelper.showMyTvError(context, error)
                }

                override fun onComplete() {
                    callback.onCancel()
                }
            })
    }

    /* PLAY RECORDING AREA */

    /**
     * Plays a scheduled recording.
     */
    @JvmStatic
    fun playRecording(context: Context, schedule: PVRRecordingSchedule, channel: LiveChannel) {
        // Nothing is requested until a session exists. A VSPP DASH setting chooses DASHAVC,
        // otherwise SS is used.
        GVPClient.signInTrustedDevice(context, object : GvpSessionListener {
            override fun onSessionReady(session: GvpSession) {
                var streamType: StreamType = StreamType.SS
                if (GvpConfigManager.useVSPPDash()) streamType = StreamType.DASHAVC
                requestRecordingUrl(context, session, schedule, channel, streamType)
            }

            // Without a session nothing plays and the user is shown an error.
            override fun onSessionError(error: GvpException) {
                AlertDialogHelper.showMyTvError(context, error)
            }
        })
    }

    /**
     * The stream type can change at most once. A DASHAVC response with a null or empty URL, for
     * example "", triggers one more call with SS. An SS response never retries, so its URL goes to
     * the player as returned.
     */
    @JvmStatic
    fun requestRecordingUrl(context: Context, session: GvpSession, schedule: PVRRecordingSchedule, channel: LiveChannel, streamType: StreamType) {
        GVPClient.executeWithListener(
            GetRecordingUrlRequest(session, schedule.id.toString(), streamType),
            object : GvpRequestListener<RecordingUrl>() {
                override fun onGvpRequestSuccess(response: RecordingUrl?) {
                    val recordingUrl = response

                    // If VSPP DASH not available try with SmoothStreaming
                    if (streamType == StreamType.DASHAVC && (recordingUrl?.getUrl() == null || recordingUrl.getUrl()!!.isEmpty())) {
                        requestRecordingUrl(context, session, schedule, channel, StreamType.SS)
                    } else {
                        PlayerActions.playContent(ContentItem.fromRecording(schedule, channel, recordingUrl?.getUrl(), streamType), MediaType.MOVIE, Breadcrumb())
                    }
                }

                // On a failed URL request nothing plays and the user is shown the error.
                override fun onGvpRequestFailure(error: GvpException) {
                    AlertDialogHelper.showMyTvError(context, error)
                }
            } as RequestListener<GvpResponse<RecordingUrl>>)
    }

    /**
     * Common callbacks for series cancel operation.
     */
    interface SeriesCancelCallback {
        /**
         * Called before the cancel request is sent, after the user has confirmed or when no
         * confirmation is needed.
         */
        fun onConfirm()

        /**
         * Marks the end of a series-cancel flow: the user declined, the request failed, or it
         * completed.
         */
        fun onCancel()
    }
}
