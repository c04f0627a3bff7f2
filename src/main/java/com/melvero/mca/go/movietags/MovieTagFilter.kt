/*
 * Returns a new list of the tags whose movieId equals the given id, in their original order. A
 * null or empty input gives an empty list.
 */
package com.melvero.mca.go.movietags

import com.melvero.mca.gvpclient.model.MovieTag

object MovieTagFilter {

    fun tagsForMovie(movieId: Long, availableTags: List<MovieTag>?): List<MovieTag> {
        val tagsForMovie = mutableListOf<MovieTag>()

        if (availableTags.isNullOrEmpty()) {
            return tagsForMovie
        }

        for (movieTag in availableTags) {
            if (movieTag.movieId == movieId) {
                tagsForMovie.add(movieTag)
            }
        }

        return tagsForMovie
    }

}
