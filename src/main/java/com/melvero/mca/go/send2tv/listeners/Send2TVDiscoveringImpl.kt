/*
 * Wraps the injected Send2TV result so callers can start device discovery and watch found devices
 * without handling its failure cases. Both discover and discoveredDevices unwrap the Try twice,
 * first the Send2TV and then its discoverer. They log and stop, or emit an empty list, if either
 * step fails. The last list that passes through a subscribed discoveredDevices stream is cached in
 * currentDeviceList, which currentDiscoveredDevices returns.
 */
package com.melvero.mca.go.send2tv.listeners

import arrow.core.Try
import com.melvero.mca.go.di2.Send2TVModule
import com.melvero.mca.go.send2tv.LoggerSend2TV
import com.melvero.mca.go.send2tv.api.Send2TV
import com.melvero.mca.go.send2tv.api.discover.Send2TVDevice
import io.reactivex.Observable
import kotlinx.coroutines.GlobalScope
import org.koin.core.KoinComponent
import org.koin.core.inject

class Send2TVDiscoveringImpl : LoggerSend2TV, Send2TVDiscovering, KoinComponent {

    /**
     * Starts empty and changes only when a subscriber receives a list from discoveredDevices, so
     * reading it before any subscription gives an empty list.
     */
    private var currentDeviceList = emptyList<Send2TVDevice>()
    private val send2TV: Try<Send2TV> by inject(Send2TVModule.SEND2TV_QUALIFIER)

    override fun discover() {
        when (val result = send2TV) {
            is Try.Failure -> log(result.exception)
            is Try.Success -> {
                when (val result = result.value.discoverer()) {
                    is Try.Failure -> log(result.exception)
                    is Try.Success -> {
                        // Runs in GlobalScope, so discovery is not tied to any caller's lifecycle.
                        result.value.discover(GlobalScope)
                    }
                }
            }
        }
    }

    override val discoveredDevices: Observable<List<Send2TVDevice>> get() {
        return when (val result = send2TV) {
            is Try.Failure -> {
                log(result.exception)
                Observable.just(emptyList())
            }

            is Try.Success -> {
                when (val result = result.value.discoverer()) {
                    is Try.Failure -> {
                        log(result.exception)
                        Observable.just(emptyList())
                    }

                    is Try.Success -> {
                        val discoveredDevices: Observable<List<Send2TVDevice>> = result.value.discoveredDevices

                        // Remembers the latest emitted list for currentDiscoveredDevices
                        discoveredDevices.doOnNext { deviceList -> currentDeviceList = deviceList }
                    }
                }
            }
        }
    }

    override val currentDiscoveredDevices: List<Send2TVDevice>
        get() = currentDeviceList
}
