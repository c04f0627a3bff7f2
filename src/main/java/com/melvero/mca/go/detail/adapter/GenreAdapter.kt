package com.melvero.mca.go.detail.adapter

import android.content.Context
import com.melvero.mca.go.h.listeners.MessageCallback

/**
 * The genres of a content; a tap on a genre hands its name to the callback.
 */
class GenreAdapter(context: Context, callback: MessageCallback) : StaffAdapter(context, callback) {

    fun setGenres(genres: List<String>) = setStaff(genres)
}
