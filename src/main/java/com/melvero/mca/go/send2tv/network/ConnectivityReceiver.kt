/*
 * Turns the system's connectivity broadcasts into a stream of connected or not-connected values.
 * The subject is seeded with the state at construction, and each broadcast pushes a fresh reading.
 * The exposed observable drops repeats, so a subscriber gets the latest state first and then only
 * real changes.
 */
package com.melvero.mca.go.send2tv.network

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import org.koin.core.KoinComponent
import org.koin.core.get

/**
 * Follows the device's network connection: connectivityObservable gives the current state and
 * every change.
 */
@Suppress("DEPRECATION")
class ConnectivityReceiver : BroadcastReceiver(), KoinComponent {

    /**
     * Must stay declared above subject, whose initializer calls isConnected, which reads this
     * field.
     */
    private val context: Context = get<Context>().applicationContext

    private val subject = BehaviorSubject.createDefault(isConnected())

    val connectivityObservable: Observable<Boolean> = subject.distinctUntilChanged()

    init {
        context.registerReceiver(this, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
    }

    override fun onReceive(context: Context, intent: Intent) {
        subject.onNext(isConnected())
    }

    /**
     * No active network counts as not connected.
     */
    fun isConnected(): Boolean =
        (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo?.isConnected == true
}
