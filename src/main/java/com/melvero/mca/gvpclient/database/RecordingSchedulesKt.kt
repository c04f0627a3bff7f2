/*
 * Merges program lists between two channel lists matched by id, and offers suspend extensions on
 * EpgDatabase that read or replace the PVR recording schedules of one state on the IO dispatcher.
 */
@file:JvmName("RecordingSchedulesKt")

package com.melvero.mca.gvpclient.database

import com.melvero.mca.gvpclient.model.LiveChannel
import com.melvero.mca.gvpclient.model.PVRRecordingSchedule
import com.melvero.mca.gvpclient.model.type.PVRRecordingStateType

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Copies the programs of the channel with the same id onto each channel of the first list
fun copyProgramsById(
    recordings: List<LiveChannel>?,
    recordingsByState: List<LiveChannel>
): List<LiveChannel>? {
    // Nothing to match against, so the input list, possibly null, comes back untouched.
    if (recordings.isNullOrEmpty() || recordingsByState.isEmpty()) return recordings

    // Pairs each record with the first channel that has the same id, or with null when none does.
    val registers = mutableMapOf<LiveChannel, LiveChannel?>().also { mapToPut ->
        recordings.forEach { currentRecord ->
            recordingsByState.firstOrNull { it.id == currentRecord.id }.apply {
                mapToPut[currentRecord] = this
            }
        }
    }
    // Keeps only pairs whose match has non-null programs, so records without such a match keep
    // their own programs.
    mutableMapOf<LiveChannel, LiveChannel?>().also { mapToPut ->
        registers.forEach { (currentRecord, registerForSameId) ->
            registerForSameId?.programs?.let {
                mapToPut[currentRecord] = registerForSameId
            }
        }
    }.apply {
        forEach { (currentRecord, registerForSameId) ->
            currentRecord.programs = registerForSameId?.programs
        }
    }

    // Records are changed in place, and the same list is returned.
    return recordings
}

suspend fun EpgDatabase.loadRecordingsByState(
    state: PVRRecordingStateType
): List<PVRRecordingSchedule>? =
    withContext(Dispatchers.IO) {
        getPvrRecordings(state, -1, -1)
    }

suspend fun EpgDatabase.storeRecordings(
    state: PVRRecordingStateType,
    schedules: List<PVRRecordingSchedule>
): Boolean {
    // Deletion finishes before saving starts, and only the save result is returned. Nothing here
    // restores the state's old rows if the save reports false.
    withContext(Dispatchers.IO) {
        deletePvrRecordings(state)
    }
    return withContext(Dispatchers.IO) {
        savePvrRecordings(schedules)
    }
}
