package com.melvero.mca.go.common.config

import com.melvero.mca.gvpclient.model.AgeRating

/**
 * The age ratings of the instance settings.
 */
interface ConfigExtensionK : ConfigProvider {
    fun getAgeRatings(): List<AgeRating>? = getInstanceSettings()?.ageRatings
}
