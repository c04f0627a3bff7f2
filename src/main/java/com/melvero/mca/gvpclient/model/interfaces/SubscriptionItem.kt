package com.melvero.mca.gvpclient.model.interfaces

/**
 * A subscription offered to the user.
 */
interface SubscriptionItem {
    val id: Long
    val title: String?
}
