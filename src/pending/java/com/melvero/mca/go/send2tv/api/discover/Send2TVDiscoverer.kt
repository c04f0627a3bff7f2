package com.melvero.mca.go.send2tv.api.discover

import io.reactivex.j
import kotlinx.coroutines.af
import kotlinx.coroutines.bm

/**
 * Devices discoverer.
 */
interface Send2TVDiscoverer {

    fun discover(scope: af): List<bm>

    /**
     * Devices in these lists compare equal by id only.
     */
    val discoveredDevices: j<List<Send2TVDevice>>;

}
