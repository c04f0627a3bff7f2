package com.melvero.mca.go.send2tv.repository.discover

import arrow.core.Try
import com.melvero.mca.go.send2tv.api.discover.Send2TVDevice
import io.reactivex.Observable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/**
 * T is the per-device value kept for each discovered device in mapDevices.
 */
internal interface Discoverer<T> {

    /**
     * Subject/observable/rx stream containing all the devices STA discovered
     */
    val discoveredDevices: Observable<Iterable<Send2TVDevice>>

    val mapDevices: Map<Send2TVDevice, T>

    /**
     * Function to perform a STA discover in the given scope
     */
    fun discover(scope: CoroutineScope): Try<Job>
}
