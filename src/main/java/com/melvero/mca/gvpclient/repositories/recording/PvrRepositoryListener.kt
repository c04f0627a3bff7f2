/*
 * Callback contract passed to observeState that receives recording state changes, GvpException
 * errors, and schedule lists paired with their state.
 */
package com.melvero.mca.gvpclient.repositories.recording

import com.melvero.mca.gvpclient.model.PVRRecordingSchedule
import com.melvero.mca.gvpclient.model.type.PVRRecordingStateType
import com.melvero.mca.gvpclient.throwables.gvp.GvpException

interface PvrRepositoryListener {
    fun onStateChanged(newState: PVRRecordingStateType)
    fun onError(exception: GvpException)
    fun onSchedulesUpdated(schedules: List<PVRRecordingSchedule>, state: PVRRecordingStateType)
}
