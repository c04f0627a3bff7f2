/*
 * Sync status: idle, a held timestamp, or an anonymous state with a private flag defaulting to
 * false.
 */
package com.melvero.mca.gvpclient.repositories.user

sealed class SyncState {
    object IdleState: SyncState()
    class TimestampState(val timestamp: Long): SyncState()
    class AnonymousState(private val isAnonymousUser: Boolean = false): SyncState()
}
