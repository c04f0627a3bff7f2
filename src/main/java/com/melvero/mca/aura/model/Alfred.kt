/*
 * JsonContent holding a greeting and a list of AlfredElement, made Parcelable. It writes the
 * greeting and then a typed element list, and the Parcel constructor reads them back in that
 * order.
 */
package com.melvero.mca.aura.model

import android.os.Parcel
import android.os.Parcelable

data class Alfred constructor(

    val greetings : String?,

    val elements  : List<AlfredElement>?

) : JsonContent(), Parcelable
{
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(greetings)
        parcel.writeTypedList(elements)
    }

    override fun describeContents(): Int {
        return 0
    }
    companion object CREATOR : Parcelable.Creator<Alfred> {
        internal const val ALFRED_NAME = "alfred"
        override fun createFromParcel(parcel: Parcel): Alfred {
            return Alfred(parcel)
        }

        override fun newArray(size: Int): Array<Alfred?> {
            return arrayOfNulls(size)
        }
    }

    // A null greeting or list comes back as an empty string or an empty list, so nulls are not
    // kept through a parcel round trip.
    constructor(parcel: Parcel) : this(
        parcel.readString().orEmpty(),
        parcel.createTypedArrayList(AlfredElement)?: emptyList()
    ) {
    }
}
