/*
 * Room DAO for the pointsLog table. It reads rows by dirty flag, inserts lists with REPLACE and
 * deletes rows by date.
 */
package com.zenrivel.dataprovider.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
abstract class PowerPointsLog {
    /**
     * dirty defaults to true, so a plain call returns flagged rows.
     */
    @Query("SELECT * FROM pointsLog WHERE dirty = :dirty")
    abstract fun getDirtyPowerPointsLog(dirty: Boolean = true): Array<PowerPointsRecord>
    /**
     * REPLACE overwrites rows whose primary key already exists.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertPowerPoints(list: ArrayList<PowerPointsRecord>): List<Long>
    /**
     * Removes every row for that date, and does nothing if none match.
     */
    @Query("DELETE FROM pointsLog WHERE date = :date")
    abstract fun deletePowerPoints(date: String)
}
