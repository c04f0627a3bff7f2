/*
 * Chaining builder for a live recording request, with the result given to a ProtectCallback.
 */
package com.melvero.mca.gvpclient.recording.schedule

import com.melvero.mca.gvpclient.model.LiveSchedule

interface RecordingRequest {
    fun setSchedule(schedule: LiveSchedule): RecordingRequest
    fun setForce(force: Boolean): RecordingRequest
    fun execute(callback: ProtectCallback)
}
