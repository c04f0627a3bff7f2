package com.melvero.mca.aura.model

/**
 * The sender of an activity; also the answer to a posted activity, which carries only its id.
 */
data class From(
    val id: String?,
    val name: String? = null
)
