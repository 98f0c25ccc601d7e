/*
 * Holds pqReps, powerPoints, coolDownS and an optional target as a Parcelable value. The Parcel
 * constructor, reached through CREATOR, reads the int, float, int and string in exactly the order
 * writeToParcel writes them.
 */
package com.zenrivel.mobile.media

import android.os.Parcel
import android.os.Parcelable

data class ToolDescriptor(val pqReps: Int, val powerPoints: Float, val coolDownS: Int, val target: String?) : Parcelable {

    constructor(
        parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readFloat(),
        parcel.readInt(),
        parcel.readString()) {
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(pqReps)
        dest.writeFloat(powerPoints)
        dest.writeInt(coolDownS)
        // target may be null, and writeString and readString carry null through, so the nullable
        // field round-trips unchanged.
        dest.writeString(target)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun toString(): String {
        return "ToolDescriptor(pqReps=${pqReps}, powerPoints=${powerPoints}, coolDownS=${coolDownS}, target=${target})"
    }

    companion object CREATOR : Parcelable.Creator<ToolDescriptor> {
        override fun createFromParcel(parcel: Parcel): ToolDescriptor {
            return ToolDescriptor(parcel)
        }

        override fun newArray(size: Int): Array<ToolDescriptor?> {
            return arrayOfNulls(size)
        }
    }
}
