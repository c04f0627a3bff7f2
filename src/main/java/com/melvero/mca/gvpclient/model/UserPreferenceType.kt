package com.melvero.mca.gvpclient.model

/**
 * Preferences kept for the user on the server, by the name they are stored under.
 */
enum class UserPreferenceType(private val preferenceName: String) {
    IS_AURA_FTU_COMPLETE("isAuraFtuComplete");

    fun getPreferenceName(): String = preferenceName
}
