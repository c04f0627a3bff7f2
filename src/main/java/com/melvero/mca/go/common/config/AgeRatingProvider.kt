/*
 * Looks up age ratings by id, reads the full rating list from the instance settings (null when
 * those are absent), and orders ratings by age.
 */
package com.melvero.mca.go.common.config

import com.melvero.mca.gvpclient.model.AgeRating

interface AgeRatingProvider : ConfigProvider {
    fun getAgeRating(idAgeRating: Long): AgeRating?

    object AgeRatingHelper {
        fun getAgeRatings(ap: AgeRatingProvider): List<AgeRating>? {
            return ap.getInstanceSettings()?.ageRatings
        }

        class AgeRatingComparator<T> : Comparator<T> {
            override fun compare(o1: T, o2: T): Int {
                // Sorts by ascending age, so ratings aged 16 and 6 come out as 6 first.
                return (o1 as AgeRating).age.compareTo((o2 as AgeRating).age)
            }
        }
    }
}
