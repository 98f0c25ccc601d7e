package com.zenrivel.mobile.media

import android.os.Parcel
import android.os.Parcelable

/**
 * Parcels a single int; the read order in the Parcel constructor must match writeToParcel.
 */
data class GymDescriptor(val pqRepsPerM: Int) : Parcelable {
    constructor(parcel: Parcel) : this(parcel.readInt())

    /**
     * Writes the only field; flags are not used.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(pqRepsPerM)
    }

    /**
     * Returns 0 because a single int is the whole payload and no file descriptors are written.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion object must be named CREATOR for Android to find the Parcelable factory.
     */
    companion object CREATOR : Parcelable.Creator<GymDescriptor> {
        override fun createFromParcel(parcel: Parcel): GymDescriptor {
            return GymDescriptor(parcel)
        }

        override fun newArray(size: Int): Array<GymDescriptor?> {
            return arrayOfNulls(size)
        }
    }
}
