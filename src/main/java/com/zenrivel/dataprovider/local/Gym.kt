package com.zenrivel.dataprovider.local

import androidx.room.Entity
import androidx.room.PrimaryKey
import f.b.d.i_2

/**
 * The id defaults to 1, which is the only row GymDao.getGym reads.
 */
@Entity(tableName = "gym")
data class Gym(
        @PrimaryKey val id: Long = 1.toLong(),
        var value: i_2? = null
)
