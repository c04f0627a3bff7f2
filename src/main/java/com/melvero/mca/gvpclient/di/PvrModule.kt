/*
 * Wires the recording and scheduling layer. One recording manager is shared and built from the
 * container's Context. Factories hand out a new implementation of each recording, protection,
 * scheduling and timestamp interface on every request.
 */
package com.melvero.mca.gvpclient.di

import android.content.Context
import com.melvero.mca.gvpclient.cache.PvrRecordingManager
import com.melvero.mca.gvpclient.database.EpgDatabase
import com.melvero.mca.gvpclient.recording.schedule.LiveRecorder
import com.melvero.mca.gvpclient.recording.schedule.ProtectOperation
import com.melvero.mca.gvpclient.recording.schedule.ProtectRecordingOperation
import com.melvero.mca.gvpclient.recording.schedule.PvrRecordingRequest
import com.melvero.mca.gvpclient.recording.schedule.PvrRecordingScheduler
import com.melvero.mca.gvpclient.recording.schedule.RecordingProtector
import com.melvero.mca.gvpclient.recording.schedule.RecordingRequest
import com.melvero.mca.gvpclient.recording.schedule.ScheduleRequest
import com.melvero.mca.gvpclient.timestamp.TimestampRequest
import com.melvero.mca.gvpclient.timestamp.TimestampRequestImpl
import org.koin.core.module.Module
import org.koin.core.qualifier.named

internal object PvrModule : KoinModuleProvider {
    @JvmStatic
    val pvrManagerQualifier = named("NAMED_PVR_MANAGER")

    /**
     * Like the other providers here, the getter returns a new module object on each read.
     */
    override val module: Module get() = org.koin.dsl.module {

        // One PvrRecordingManager for the whole Koin container, found only by this qualifier. It needs a
        // Context definition in the container, or resolution fails.
        single(pvrManagerQualifier) { PvrRecordingManager.getInstance(get<Context>()) }

        // The single constructor argument is resolved by type from the container, and a new
        // database object is built on every injection.
        factory { EpgDatabase(get()) }

        // This is bound under the interface type only, so consumers must request ProtectOperation,
        // because the implementation class by itself does not resolve.
        factory<ProtectOperation> { ProtectRecordingOperation() }

        factory<RecordingRequest> { LiveRecorder() }

        // ScheduleRequest resolves to RecordingProtector, not to the scheduler class, while
        // PvrRecordingRequest below maps to PvrRecordingScheduler.
        factory<ScheduleRequest> { RecordingProtector() }

        factory<PvrRecordingRequest> { PvrRecordingScheduler() }

        factory<TimestampRequest> { TimestampRequestImpl() }
    }


}
