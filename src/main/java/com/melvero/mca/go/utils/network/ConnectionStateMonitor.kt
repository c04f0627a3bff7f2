/*
 * Turns Android network callbacks into Connected/Disconnected and connection-type values, posted
 * to two injected LiveData holders. onAvailable and onLost do their work in coroutines on the main
 * dispatcher, so lastConnected and retryJob change on one thread, in callback order. A loss is not
 * reported at once. onLost starts a timed check, and a later onAvailable cancels it, so short
 * drops produce no Disconnected.
 */
package com.melvero.mca.go.utils.network

import android.annotation.TargetApi
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.os.Build
import androidx.lifecycle.MutableLiveData
import com.melvero.mca.go.common.util.ConnectionType
import com.melvero.mca.go.common.util.NetworkUtils
import com.melvero.mca.go.di2.NetworkModule
import com.melvero.mca.go.di2.getPreferences
import com.melvero.mca.gvpclient.helpers.logging.Logger2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.core.KoinComponent
import org.koin.core.inject

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class ConnectionStateMonitor(
    private val context: Context
): ConnectivityManager.NetworkCallback(), Logger2 by getPreferences(), CoroutineScope by CoroutineScope(Dispatchers.Main), KoinComponent {

    private val tag = javaClass.simpleName

    private var retryJob: Job? = null
    /**
     * Last reported connectivity. It is null until the first report, so the first onAvailable with
     * internet capability always counts as a change.
     */
    private var lastConnected: Boolean? = null

    private val networkState: MutableLiveData<ConnectionStatus> by inject(NetworkModule.networkLiveDataKey)
    private val networkTypeState: MutableLiveData<ConnectionType> by inject(NetworkModule.networkUpdateTypeLiveDataKey)
    private val connectivityManager: ConnectivityManager by inject()

    companion object {
        private fun isConnected (context: Context): Boolean {
            val isConnected = NetworkUtils.isNetworkConnected(context)

            android.util.Log.d("ConnectionStateMonitor", "[isConnected] $isConnected")

            return isConnected
        }
    }

    override fun onAvailable(network: Network) {
        // Capabilities are read on the callback thread before launching. A null result makes
        // hasInternetCapability false below, which takes the Disconnected branch.
        val capabilities = connectivityManager.getNetworkCapabilities(network)
        "[onAvailable] ${ capabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)}".log()

        launch {
        var shouldCancellationWork = false

        // A job that is not completed is still waiting in its delay. Cancelling it drops the
        // pending Disconnected, and the flag marks that this call ended a short drop.
        retryJob?.let {
            if (!it.isCompleted) {
                shouldCancellationWork = true
                it.cancel("Retrieve Connection")
            }
        }

        val type = NetworkUtils.getConnectionTypeFromCapabilities(capabilities)

        val isConnected = isConnected(context)

        "[onAvailable] isConnected=$isConnected connected=$lastConnected".log()

        val hasInternetCapability = capabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) ?: false
        // Example: with lastConnected null and isConnected true, the first branch sends Connected
        // and stores true. A later call with isConnected true is unchanged, so the third branch
        // only refreshes the type.
        val connectedChanged = isConnected != lastConnected
        if (hasInternetCapability && connectedChanged && !shouldCancellationWork) {
            sendStatus(
                ConnectionStatus.Connected
            )
            sendTypeStatus(type)
            lastConnected = isConnected
        } else if (hasInternetCapability && connectedChanged && shouldCancellationWork) {
            // the pending offline notification was cancelled, nothing to send
        } else if (hasInternetCapability) {
            sendTypeStatus(type)
        } else {
            sendStatus(
                ConnectionStatus.Disconnected
            )
            sendTypeStatus(type)
            lastConnected = false
        }
        }
    }

    override fun onLost(network: Network) {
        ("[onLost] [$network]").log()
        // Disconnected is sent only if the device is still offline 2000 ms later; onAvailable
        // cancels this job. Set on the main thread, in order with onAvailable's checks.
        launch { retryJob = startTimingAndSendEvent(2000L) }
    }

    // Reports the disconnection only if the network is still down after the delay
    private fun startTimingAndSendEvent(delayMillis: Long): Job = launch {
        "[startTimingAndSendEvent] $delayMillis".log()
        // When onAvailable cancels the job, it ends here, and the check and Disconnected below
        // never run.
        delay(delayMillis)
        // Rechecks after the wait, so a network that is back by then suppresses the Disconnected.
        val isConnected = isConnected(context)
        if (!isConnected) {
            "[startTimingAndSendEvent.launch] ${isConnected}".log()
            sendStatus(
                ConnectionStatus.Disconnected
            )
            sendTypeStatus(ConnectionType.NO_CONNECTED_TYPE)
            lastConnected = false
        } else {
            "[startTimingAndSendEvent.launch] not send NoInternet".log()
        }
    }

    private fun sendStatus(status: ConnectionStatus) {
        ("[sendStatus] $status").log()

        // postValue hands the value to the main thread. If several values are posted before it
        // runs, observers receive only the last.
        networkState.postValue(status)
    }

    private fun sendTypeStatus(type: ConnectionType) {
        ("[sendTypeStatus] update to $type").log()

        networkTypeState.postValue(type)
    }
}
