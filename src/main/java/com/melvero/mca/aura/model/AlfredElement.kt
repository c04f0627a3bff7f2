/*
 * One Alfred entry: texts, a type, a suggestion flag and two string lists, made Parcelable. Parcel
 * stores no field names, so writeToParcel and the Parcel constructor must use the same order:
 * three strings, a flag byte, then two string lists.
 */
package com.melvero.mca.aura.model

import android.os.Parcel
import android.os.Parcelable

data class AlfredElement constructor(

    val text : String?,

    val display_text : String?,

    val type  : String?,

    val is_suggestion  : Boolean,

    val user_type  : List<String>?,

    val subscription_type  : List<String>?
) : Parcelable
{
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(text)
        parcel.writeString(display_text)
        parcel.writeString(type)
        // The flag is written as 1 or 0, and any nonzero byte reads back as true.
        parcel.writeByte(if (is_suggestion) 1 else 0)
        parcel.writeStringList(user_type)
        parcel.writeStringList(subscription_type)
    }

    override fun describeContents(): Int {
        return 0
    }
    companion object CREATOR : Parcelable.Creator<AlfredElement> {
        override fun createFromParcel(parcel: Parcel): AlfredElement {
            return AlfredElement(parcel)
        }

        override fun newArray(size: Int): Array<AlfredElement?> {
            return arrayOfNulls(size)
        }
    }

    // Null strings and lists come back empty, so a round trip turns null into "" or emptyList().
    constructor(parcel: Parcel) : this(
        parcel.readString().orEmpty(),
        parcel.readString().orEmpty(),
        parcel.readString().orEmpty(),
        parcel.readByte() != 0.toByte(),
        parcel.createStringArrayList()?: emptyList(),
        parcel.createStringArrayList()?: emptyList()
    )
}
