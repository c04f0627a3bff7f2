/*
 * Builder for a protect request: set the schedule and force flag, then suspend on execute for the
 * outcome.
 */
package com.melvero.mca.gvpclient.recording.schedule

import com.melvero.mca.gvpclient.model.PVRRecordingSchedule

public interface ProtectOperation {
    public fun withSchedule(schedule: PVRRecordingSchedule): ProtectOperation
    public fun withForce(force: Boolean): ProtectOperation
    public suspend fun execute(): ProtectOutcome
}
