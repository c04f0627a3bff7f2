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

    /** The actions of an episode row (EpisodesRecyclerAdapter) under the names its listeners call. */
    fun play(pid: String?) = onUpdated(pid.orEmpty())
    fun cancel(pid: String?) = onRemoved(pid.orEmpty())
    fun download(pid: String?) = onSelected(pid.orEmpty())
    fun requestDownload(pid: String?) = onLoaded(pid.orEmpty())
    fun remove(pid: String?) = onError(pid.orEmpty())
}
