/*
 * Room database at schema version 20 over sixteen entity tables, with one accessor per DAO for
 * Room to implement.
 */
package com.zenrivel.dataprovider.local

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters

/**
 * Adding, removing or changing any listed entity changes the schema, so the version number must
 * change with it.
 */
@Database(entities = [Challenge::class, Reflection::class, Day::class, PauseDay::class, PowerPointsRecord::class,
                        Focus::class, Element::class, ScheduledDay::class, SagePower::class,
                        Saboteur::class, CatchUpData::class, CatchUp::class,
                        CalendarDay::class, PQRecord::class, Gym::class, SyncData::class],  version = 20)
/**
 * ValueConverter lets the JsonObject and JsonArray fields be stored as JSON text columns.
 */
@TypeConverters(ValueConverter::class)
abstract class PIDatabase : RoomDatabase() {
    abstract fun catchUpDao(): CatchUpDao
    abstract fun syncDao(): SyncDao
    abstract fun gymDao(): GymDao
    abstract fun saboteurDao(): SaboteurDao
    abstract fun powerDao(): PowerDao
    abstract fun powerPointsLog(): PowerPointsLog
    abstract fun pqLog(): PqLog
    abstract fun localStore(): LocalStore
    abstract fun marker(): Marker
}
