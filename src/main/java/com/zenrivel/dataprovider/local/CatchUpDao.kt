/*
 * Room access to catch-up rows, the single catch-up data row and pause days; every insert replaces
 * any row that has the same key.
 */
package com.zenrivel.dataprovider.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy.REPLACE
import androidx.room.Query

@Dao
interface CatchUpDao {
    @Insert(onConflict = REPLACE)
    fun insertCatchUp(catchUp: CatchUp)

    @Insert(onConflict = REPLACE)
    fun insertCatchUpData(data: CatchUpData)

    /**
     * Reads the row whose id is '1', which is the default id of CatchUpData, so the table is used
     * as a single record.
     */
    @Query("SELECT * FROM catch_up_data where id = '1'")
    fun getCatchUpData(): CatchUpData?

    @Query("SELECT * FROM catch_up where date = :date and target = :target LIMIT 1")
    fun getCatchUp(date: String, target: String): CatchUp

    /**
     * With the default true, returns the dirty rows but leaves out those whose target is power-ups
     * or saboteurs.
     */
    @Query("SELECT * FROM catch_up where dirty = :dirty and target <> 'power-ups' and target <> 'saboteurs' ")
    fun getDirtyCatchUp(dirty: Boolean = true): Array<CatchUp>

    /**
     * With the default false, deletes the clean rows and keeps the dirty ones.
     */
    @Query("DELETE FROM catch_up where dirty = :dirty")
    fun removeNotDirtyCatchUp(dirty: Boolean = false)

    @Insert(onConflict = REPLACE)
    fun insertPauseDay(day: PauseDay)

    @Query("SELECT * FROM pause_day where date = :date")
    fun getPauseDay(date: String): PauseDay?
}
