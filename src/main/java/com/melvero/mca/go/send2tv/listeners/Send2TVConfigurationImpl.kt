/*
 * Wires the Cast manager and the media listener together: registering starts the manager's
 * listeners and then attaches the listener to the current session's media client, and
 * unregistering detaches it before casting is stopped.
 */
package com.melvero.mca.go.send2tv.listeners

import com.melvero.mca.go.cast.CastManager
import com.melvero.mca.go.send2tv.LoggerSend2TV
import org.koin.core.KoinComponent
import org.koin.core.inject

class Send2TVConfigurationImpl : LoggerSend2TV, Send2TVConfiguration, KoinComponent {

    private val TAG = javaClass.simpleName

    private val castManager : CastManager by inject()
    private val castMediaListener: Send2TVCastRemoteMediaClientListener by inject()

    override fun registerListeners() {
        castManager.registerListeners()
        // Attaches nothing when no session exists at call time.
        castManager.getCastSession()?.remoteMediaClient?.registerCallback(castMediaListener)
    }

    override fun unRegisterListeners() {
        castManager.getCastSession()?.remoteMediaClient?.unregisterCallback(castMediaListener)
        castManager.stopCasting()
    }

    override fun clear() {
        CastManager.reset()
    }


}
