package com.melvero.mca.gvpclient.model.interfaces

/**
 * Anything listed in the catalogue with a numeric id.
 */
interface Item {
    val id: Long
}
