/*
 * Room DAO over pqLog that gives date-ordered reads of dated rows, a dirty-row lookup, REPLACE
 * inserts and deletes by date.
 */
package com.zenrivel.dataprovider.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
abstract class PqLog {
    /**
     * LENGTH(date) > 0 drops rows whose date is null or empty, and the ascending sort compares the
     * date strings as text.
     */
    @Query("SELECT * FROM pqLog WHERE LENGTH(date) > 0 ORDER BY date ASC")
    abstract fun getPqRepsAndDates(): List<PQRepsAndDate>

    /**
     * dirty defaults to true, so a plain call returns flagged rows.
     */
    @Query("SELECT * FROM pqLog WHERE dirty = :dirty")
    abstract fun getDirtyPqLog(dirty: Boolean = true): Array<PQRecord>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertPqRecords(list: ArrayList<PQRecord>): List<Long>

    /**
     * Descending order with LIMIT 1 returns the highest date string, or null when no dated row
     * exists.
     */
    @Query("SELECT * FROM pqLog WHERE LENGTH(date) > 0 ORDER BY date DESC LIMIT 1")
    abstract fun getLatestPqRecord(): PQRecord?

    @Query("SELECT pqRepsDiff FROM pqLog WHERE date = :date")
    abstract fun getPqRepsForDate(date: String): Int

    /**
     * Uses the same filter and order as getPqRepsAndDates.
     */
    @Query("SELECT pqRepsDiff FROM pqLog WHERE LENGTH(date) > 0 ORDER BY date ASC")
    abstract fun getPqReps(): List<Int>

    /**
     * Removes every row for that date.
     */
    @Query("DELETE FROM pqLog WHERE date = :date")
    abstract fun deleteByDate(date: String)
}
