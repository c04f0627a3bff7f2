package com.melvero.mca.go.detail.adapter

/**
 * Each callback receives the id of the cover it concerns.
 */
interface CoverCallbacks {
    fun onSelected(id: String)
    fun onRemoved(id: String)
    fun onUpdated(id: String)
    fun onLoaded(id: String)
    fun onError(id: String)
}
