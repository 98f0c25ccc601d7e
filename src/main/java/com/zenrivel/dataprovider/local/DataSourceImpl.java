/*
 * Implements Marker with no state; the constructor ignores the database.
 */
package com.zenrivel.dataprovider.local;

public final class DataSourceImpl implements Marker {
  public DataSourceImpl(androidx.room.RoomDatabase database) {
  }
}
