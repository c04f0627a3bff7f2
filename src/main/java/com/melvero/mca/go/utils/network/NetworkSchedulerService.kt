/*
 * Job service that watches network changes while its job runs. onStartJob registers a
 * ConnectionStateMonitor for networks with internet capability over Wi-Fi or cellular, and
 * onStopJob unregisters that same instance. The monitor publishes the resulting states, not this
 * service.
 */
package com.melvero.mca.go.utils.network

import android.app.job.JobParameters
import android.app.job.JobService
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import org.koin.core.KoinComponent
import org.koin.core.inject

class NetworkSchedulerService : JobService(), KoinComponent {

    /**
     * Lazy, so register and unregister use one monitor instance; unregistering needs the same
     * callback object that was registered.
     */
    private val mNetworkCallback by lazy { ConnectionStateMonitor(this) }
    private val connectivityManager: ConnectivityManager by inject()

    companion object : KoinComponent {
        val tag = NetworkSchedulerService::class.simpleName
    }

    override fun onStartJob(params: JobParameters?): Boolean {
        connectivityManager.registerNetworkCallback(
                NetworkRequest.Builder()
                        .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                        .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                        .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                        .build(),
                mNetworkCallback
        )
        // Returning true keeps the job running after this returns, while the registered callback
        // keeps reporting until the job is stopped.
        return true
    }

    override fun onStopJob(params: JobParameters?): Boolean {
        // Stop watching network changes
        try {
            connectivityManager.unregisterNetworkCallback(mNetworkCallback)
        } catch (e: Exception) {
            // the callback may not be registered
        }

        // Return value specifies whether the job should be rescheduled or not
        return true
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // If the system kills a service started this way, it is not recreated.
        return START_NOT_STICKY
    }

}
