package com.melvero.mca.gvpclient.model.interfaces

import com.melvero.mca.gvpclient.model.type.QualityType
import com.melvero.mca.gvpclient.model.type.RecurrenceType
import com.melvero.mca.gvpclient.model.type.UserType

/**
 * A price of a product: amount, quality, the user type it is for and, if it recurs, how often.
 */
interface PriceItem {
    val id: Long
    val price: Float
    val quality: QualityType
    val userType: UserType
    val isRecurring: Boolean
    val recurrenceType: RecurrenceType
    val recurrenceDays: Int
}
