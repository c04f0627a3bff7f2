/*
 * Receives the protected recording schedules on success, or a GvpException on failure.
 */
package com.melvero.mca.gvpclient.recording.schedule

import com.melvero.mca.gvpclient.model.PVRRecordingSchedule
import com.melvero.mca.gvpclient.throwables.gvp.GvpException

interface ProtectCallback {
    fun onSuccess(recordings: List<PVRRecordingSchedule>)
    fun onError(error: GvpException)
}
