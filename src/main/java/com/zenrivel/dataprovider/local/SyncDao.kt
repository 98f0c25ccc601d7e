/*
 * Room access to sync data, replacing rows with the same key on insert and reading one back.
 */
package com.zenrivel.dataprovider.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy.REPLACE
import androidx.room.Query

@Dao
interface SyncDao {
    @Insert(onConflict = REPLACE)
    fun insertSyncData(data: SyncData): Long

    @Query("SELECT * FROM sync")
    fun getSyncData(): SyncData?
}
