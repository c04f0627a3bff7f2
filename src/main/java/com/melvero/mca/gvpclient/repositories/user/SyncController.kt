/*
 * Declares operations to clear a cache, set the last sync time and refresh.
 */
package com.melvero.mca.gvpclient.repositories.user

interface SyncController {
    fun clearCache()
    fun setLastSyncTime(lasSyncTime: Long)
    fun refresh()
}
