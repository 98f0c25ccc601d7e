/*
 * Writes and reads the single gym row through Room.
 */
package com.zenrivel.dataprovider.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy.REPLACE
import androidx.room.Query

@Dao
interface GymDao {
    /**
     * REPLACE makes each insert overwrite the existing row with the same id.
     */
    @Insert (onConflict = REPLACE)
    fun insertGym(gym: Gym) : Long
    /**
     * Reads only id 1, which is Gym's default id.
     */
    @Query("SELECT * FROM gym WHERE id = 1")
    fun getGym() : Gym
}
