/*
 * Carries one media item's id, location, display text, length, launch intent and playback options
 * across Android component boundaries as a Parcelable. The Parcel constructor reads fields in
 * exactly the order writeToParcel writes them, and CREATOR hands that constructor to the
 * framework. Equality and hashing use the id alone, so descriptors with the same id act as the
 * same map key even when their other fields differ.
 */
package com.zenrivel.mobile.media

import android.content.Intent
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

/**
 * Playback multiplies duration by 1000 to seed a millisecond duration, so it is read here as
 * seconds.
 */
class MediaDescriptor(
        private val id: String,
        private val date: String,
        private val type: Int,
        val uri: Uri,
        val header: String,
        val title: String,
        val duration: Int,
        val intent: Intent,
        val gymDescriptor: GymDescriptor? = null,
        val toolDescriptor: ToolDescriptor? = null,
        val keepProgress: Boolean = false,
        val changeSpeed: Boolean = false
  ) : Parcelable {

  /**
   * Any change to the read order must be mirrored in writeToParcel, or every later field is
   * misread. Missing required strings, the uri or the intent throw RuntimeException. The two
   * optional descriptors may come back null. The flags come back as ints, where any positive value
   * means true.
   */
  constructor(parcel: Parcel) : this(
        parcel.readString() ?: throw RuntimeException(),
        parcel.readString() ?: throw RuntimeException(),
        parcel.readInt(),
        parcel.readParcelable(Uri::class.java.classLoader) ?: throw RuntimeException(),
        parcel.readString() ?: throw RuntimeException(),
        parcel.readString() ?: throw RuntimeException(),
        parcel.readInt(),
        parcel.readParcelable(Intent::class.java.classLoader) ?: throw RuntimeException(),
        parcel.readParcelable(GymDescriptor::class.java.classLoader),
        parcel.readParcelable(ToolDescriptor::class.java.classLoader),
        parcel.readInt() > 0,
        parcel.readInt() > 0
  )

  /**
   * Only id is compared, so date, uri, title and options play no part in matching.
   */
  override fun equals(other: Any?): Boolean = other is MediaDescriptor && other.id == id

  /**
   * Hashes id alone to stay consistent with equals.
   */
  override fun hashCode(): Int {
    return id.hashCode();
  }

  /**
   * Booleans are written as 1 or 0 to match the "> 0" test on read. A null descriptor is written
   * as a null marker, which readParcelable turns back into null.
   */
  override fun writeToParcel(parcel: Parcel?, flags: Int) {
    parcel?.writeString(id)
    parcel?.writeString(date)
    parcel?.writeInt(type)
    parcel?.writeParcelable(uri, flags)
    parcel?.writeString(header)
    parcel?.writeString(title)
    parcel?.writeInt(duration)
    parcel?.writeParcelable(intent, flags)
    parcel?.writeParcelable(gymDescriptor, flags)
    parcel?.writeParcelable(toolDescriptor, flags)
    parcel?.writeInt(if (keepProgress) 1 else 0)
    parcel?.writeInt(if (changeSpeed) 1 else 0)
  }

  /**
   * Zero means no file descriptors are flagged in the contents.
   */
  override fun describeContents(): Int {
    return 0
  }

  override fun toString(): String {
    return "PIMediaDescriptor(id=$id, date=$date, type=$type, uri=$uri, header=$header, title=$title, duration=$duration, intent=$intent, gymDescriptor=$gymDescriptor, toolDescriptor=$toolDescriptor, keepProgress=$keepProgress, changeSpeed=$changeSpeed)"
  }

  companion object {
    @JvmField
    val CREATOR = object : Parcelable.Creator<MediaDescriptor> {
      override fun createFromParcel(parcel: Parcel): MediaDescriptor {
        return MediaDescriptor(parcel)
      }

      override fun newArray(size: Int): Array<MediaDescriptor?> {
        return arrayOfNulls(size)
      }
    }
  }
}
