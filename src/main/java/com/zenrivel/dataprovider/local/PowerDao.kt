/*
 * Room access to the power table, keyed by name; inserting a power under an existing name replaces
 * it and returns the row id.
 */
package com.zenrivel.dataprovider.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy.REPLACE
import androidx.room.Query

@Dao
abstract class PowerDao {
    @Insert(onConflict = REPLACE)
    abstract fun insertPower(power: SagePower): Long

    @Query("SELECT * FROM power where name = :name LIMIT 1")
    abstract fun getPower(name: String): SagePower?

    @Query("SELECT * FROM power ")
    abstract fun getAllPowers(): Array<SagePower>?
}
