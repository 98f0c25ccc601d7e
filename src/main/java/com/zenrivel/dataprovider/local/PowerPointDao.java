/*
 * Stores and reads power_points rows through Room. The constructor builds one insertion adapter
 * and one shared delete statement, and the write methods reuse them. Each record maps to three
 * columns: its JSON value is stored as text through the converter, and its dirty flag is stored as
 * 0 or 1. Writes run inside a transaction, while the read method maps each cursor row back into a
 * record.
 */
package com.zenrivel.dataprovider.local;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonObject;

public final class PowerPointDao extends PowerPointsLog {
    /**
     * One converter instance serves both binding and reading, so values are turned into text and
     * back by the same object.
     */
    private final ValueConverter converters = new ValueConverter();
    private final RoomDatabase database;
    private final EntityInsertionAdapter<PowerPointsRecord> insertionAdapter;
    private final SharedSQLiteStatement deleteStatement;

    public PowerPointDao(RoomDatabase database) {
        this.database = database;
        // Binds a record into the three placeholders in column order _id, value, dirty. A null
        // uuid or a null converted value is stored as SQL NULL rather than skipped.
        insertionAdapter = new EntityInsertionAdapter<PowerPointsRecord>(database) {
            @Override
            public void bind(SupportSQLiteStatement stmt, PowerPointsRecord entity) {
                if (entity.getUuid() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, entity.getUuid());
                }
                String value = PowerPointDao.this.converters.fromAudioItem(entity.getValue());
                if (value == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value);
                }
                stmt.bindLong(3, (long) (entity.getDirty() ? 1 : 0));
            }

            @Override
            public String createQuery() {
                // With INSERT OR REPLACE, a row that clashes with an existing row on a unique
                // constraint replaces it instead of failing the batch.
                return "INSERT OR REPLACE INTO `power_points` (`_id`,`value`,`dirty`) VALUES (?,?,?)";
            }
        };
        deleteStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM power_points WHERE _id=?";
            }
        };
    }

    @Override
    public PowerPointsRecord[] getDirtyPowerPointsLog(boolean dirty) {
        // The flag is bound as 1 or 0 to match how dirty is written, so passing false returns the
        // rows already marked clean.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT `power_points`.`_id` AS `_id`, `power_points`.`value` AS `value`, `power_points`.`dirty` AS `dirty` FROM power_points WHERE dirty=?",
                1);
        query.bindLong(1, (long) (dirty ? 1 : 0));
        database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(database, query, false, null);
        PowerPointsRecord[] entries;
        try {
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "_id");
            int valueIndex = CursorUtil.getColumnIndexOrThrow(cursor, "value");
            int dirtyIndex = CursorUtil.getColumnIndexOrThrow(cursor, "dirty");
            // The array is sized from the row count before iteration, so every slot is filled, and
            // an empty result gives a zero-length array rather than null.
            entries = new PowerPointsRecord[cursor.getCount()];
            int index = 0;
            while (cursor.moveToNext()) {
                String id = cursor.getString(idIndex);
                String rawValue = cursor.getString(valueIndex);
                JsonObject value = converters.toAudioItem(rawValue);
                boolean rowDirty = cursor.getInt(dirtyIndex) != 0;
                entries[index] = new PowerPointsRecord(id, value, rowDirty);
                index++;
            }
        } finally {
            // The cursor is closed and the pooled query released even if a column lookup throws.
            cursor.close();
            query.release();
        }
        return entries;
    }

    @Override
    public List<Long> insertPowerPoints(ArrayList<PowerPointsRecord> list) {
        database.assertNotSuspendingTransaction();
        // The whole list is written in one transaction. If any insert throws,
        // setTransactionSuccessful is skipped and endTransaction rolls back every row of the
        // batch. The returned list holds one row id per input record, in input order.
        database.beginTransaction();
        List<Long> ids;
        try {
            ids = insertionAdapter.insertAndReturnIdsList(list);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        return ids;
    }

    @Override
    public void deletePowerPoints(String id) {
        database.assertNotSuspendingTransaction();
        SupportSQLiteStatement stmt = deleteStatement.acquire();
        // A null id binds NULL, and because NULL never equals anything in SQL, the delete then
        // removes no rows.
        if (id == null) {
            stmt.bindNull(1);
        } else {
            stmt.bindString(1, id);
        }
        database.beginTransaction();
        try {
            stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            // Releasing the statement in finally returns it for reuse by the next delete, even
            // when execution fails.
            deleteStatement.release(stmt);
        }
    }
}
