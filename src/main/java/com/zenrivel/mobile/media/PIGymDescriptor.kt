package com.zenrivel.mobile.media

import android.os.Parcel
import android.os.Parcelable

/**
 * Parcels a single int; the read order in the Parcel constructor must match writeToParcel.
 */
data class PIGymDescriptor(val pqRepsPerM: Int) : Parcelable {
    constructor(parcel: Parcel) : this(parcel.readInt())

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(pqRepsPerM)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion object must be named CREATOR for Android to find the Parcelable factory.
     */
    companion object CREATOR : Parcelable.Creator<PIGymDescriptor> {
        override fun createFromParcel(parcel: Parcel): PIGymDescriptor {
            return PIGymDescriptor(parcel)
        }

        override fun newArray(size: Int): Array<PIGymDescriptor?> {
            return arrayOfNulls(size)
        }
    }
}
