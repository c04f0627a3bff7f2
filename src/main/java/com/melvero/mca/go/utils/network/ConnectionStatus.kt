/*
 * Two-state result that ConnectionStateMonitor posts to its status LiveData.
 */
package com.melvero.mca.go.utils.network

sealed class ConnectionStatus {
    object Connected: ConnectionStatus()
    object Disconnected: ConnectionStatus()
}
