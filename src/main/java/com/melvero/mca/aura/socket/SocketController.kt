/*
 * Starts and stops a socket connection; WebSocketReceiver implements it.
 */
package com.melvero.mca.aura.socket

interface SocketController {
    fun start()
    fun stop()
}
