/*
 * Declares discovery as coroutine jobs run in the caller's scope, with results published as an
 * observable list of devices.
 */
package com.melvero.mca.go.send2tv.api.discover

import io.reactivex.Observable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/**
 * Devices discoverer.
 */
interface Send2TVDiscoverer {

    /**
     * Returns the jobs so the caller can track or cancel them.
     */
    fun discover(scope: CoroutineScope): List<Job>

    val discoveredDevices: Observable<List<Send2TVDevice>>;

}
