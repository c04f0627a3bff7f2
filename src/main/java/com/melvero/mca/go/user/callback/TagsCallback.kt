package com.melvero.mca.go.user.callback

import com.melvero.mca.gvpclient.model.MovieTag

/**
 * Receives the user's movie tags (null for an anonymous user), or that they could not be loaded.
 */
interface TagsCallback {
    fun onSuccess(tags: List<MovieTag>?)
    fun onError()
}
