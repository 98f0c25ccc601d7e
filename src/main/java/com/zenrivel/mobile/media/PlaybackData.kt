/*
 * Carries one snapshot of playback for a media descriptor, its state, duration, progress values
 * and pqReps, as a Parcelable so it can cross process boundaries. writeToParcel writes the fields
 * in a fixed order, and the Parcel constructor, reached through CREATOR, reads them back in
 * exactly that order.
 */
package com.zenrivel.mobile.media

import android.os.Parcel
import android.os.Parcelable

data class PlaybackData(val descriptor: MediaDescriptor, val uiState: PlaybackState, val duration: Long, val progress: Long,
                        val totalProgress: Long, val pqReps: Int) : Parcelable {

    constructor(
        parcel: Parcel) : this(
        parcel.readParcelable<MediaDescriptor>(MediaDescriptor::class.java.classLoader) ?: throw RuntimeException(),
        PlaybackState.values()[parcel.readInt()],
        parcel.readLong(),
        parcel.readLong(),
        parcel.readLong(),
        parcel.readInt()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(descriptor, flags)
        parcel.writeInt(uiState.ordinal)
        parcel.writeLong(duration)
        parcel.writeLong(progress)
        parcel.writeLong(totalProgress)
        parcel.writeInt(pqReps)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PlaybackData> {
        override fun createFromParcel(parcel: Parcel): PlaybackData {
            return PlaybackData(parcel)
        }

        override fun newArray(size: Int): Array<PlaybackData?> {
            return arrayOfNulls(size)
        }
    }

}
