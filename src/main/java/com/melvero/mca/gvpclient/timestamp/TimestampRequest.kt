/*
 * Declares a chainable sync-time query: setters record the filters and return the request, then
 * fetchState yields a SyncState or execute hands one to a SyncController.
 */
package com.melvero.mca.gvpclient.timestamp

import com.melvero.mca.gvpclient.model.UserTimestamps.UserTimestampType
import com.melvero.mca.gvpclient.repositories.user.SyncController
import com.melvero.mca.gvpclient.repositories.user.SyncState

interface TimestampRequest {
    fun setSince(since: Long): TimestampRequest
    fun setType(type: UserTimestampType): TimestampRequest
    fun setTypes(types: Array<UserTimestampType>): TimestampRequest

    suspend fun fetchState(): SyncState

    fun execute(syncController: SyncController)
}
