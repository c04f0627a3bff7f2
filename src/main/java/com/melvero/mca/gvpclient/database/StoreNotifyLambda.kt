/*
 * Bundles a database, a state, schedules and a listener. Invoking it replaces that state's stored
 * schedules and passes the save result to the listener once storing completes.
 */
package com.melvero.mca.gvpclient.database

import com.melvero.mca.gvpclient.model.PVRRecordingSchedule
import com.melvero.mca.gvpclient.model.type.PVRRecordingStateType

internal class StoreNotifyLambda(
    private val database: EpgDatabase,
    private val state: PVRRecordingStateType,
    private val schedules: List<PVRRecordingSchedule>,
    private val listener: ResultListener
) {

    suspend operator fun invoke() {
        database.storeRecordings(state, schedules)
            .also {
                listener.onResult(it)
            }
    }
}
