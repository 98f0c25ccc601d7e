/*
 * Room access to saboteur rows, keyed by name.
 */
package com.zenrivel.dataprovider.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy.REPLACE
import androidx.room.Query

@Dao
abstract class SaboteurDao {
    /**
     * Saves the whole list, replacing rows with the same name, and returns one row id per item.
     */
    @Insert(onConflict = REPLACE)
    abstract fun insertSaboteurs(list: ArrayList<Saboteur>): List<Long>

    @Query("SELECT * FROM saboteur ")
    abstract fun getAllSaboteurs(): Array<Saboteur>?

    @Query("SELECT * FROM saboteur where name = :name LIMIT 1")
    abstract fun getSaboteur(name: String): Saboteur?
}
