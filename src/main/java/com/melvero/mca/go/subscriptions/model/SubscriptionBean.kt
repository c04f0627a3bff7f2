/*
 * Holds one subscription's fields without changing them after construction. Its id fulfils the
 * Item interface. Two beans are equal only when all six fields match, and hashCode mixes the same
 * six fields. As a result, equal beans always hash alike.
 */
package com.melvero.mca.go.subscriptions.model

import com.melvero.mca.gvpclient.model.interfaces.Item

class SubscriptionBean(override val id: Long,
                       val name: String?,
                       val imageUrl: String?,
                       val shortDescription: String?,
                       val price: String?,
                       val recurrence: String?) : Item {

    private constructor() : this(-1, "", "", "", "", "")

    override fun toString(): String {
        return "SubscriptionBean{id=$id name=$name imageUrl=$imageUrl shortDescription=$shortDescription"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        } else if (other is SubscriptionBean) {
            // Kotlin's == on the nullable strings treats two nulls as equal and never throws on
            // null.
            return (id == other.id && name == other.name && imageUrl == other.imageUrl &&
                    shortDescription == other.shortDescription && price == other.price && recurrence == other.recurrence)
        }
        return false
    }

    override fun hashCode(): Int {
        // Folds the 64-bit id into 32 bits by xoring its high and low halves; id 5 gives 5. Each
        // field is then multiplied in by 31, and a null field counts as 0.
        var result = (id xor (id.ushr(32))).toInt()
        result = 31 * result + (name?.hashCode() ?: 0)
        result = 31 * result + (imageUrl?.hashCode() ?: 0)
        result = 31 * result + (shortDescription?.hashCode() ?: 0)
        result = 31 * result + (price?.hashCode() ?: 0)
        result = 31 * result + (recurrence?.hashCode() ?: 0)
        return result
    }
}
