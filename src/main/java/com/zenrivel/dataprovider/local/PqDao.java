/*
 * Reads and writes the pq table through Room. Each record carries a JSON value, a date string, a
 * per-entry rep difference, a millisecond timestamp, two float measurements and a dirty flag. The
 * constructor builds one insertion adapter and one shared delete statement that the write methods
 * reuse. Each read method acquires a pooled query, maps the cursor and releases both in finally.
 * Daily rep totals are computed by SQL SUM over the rows that share a date string.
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

public final class PqDao extends PqLog {
    private final ValueConverter converters = new ValueConverter();
    private final RoomDatabase database;
    private final EntityInsertionAdapter<PQRecord> insertionAdapter;
    private final SharedSQLiteStatement deleteStatement;

    public PqDao(RoomDatabase database) {
        this.database = database;
        insertionAdapter = new EntityInsertionAdapter<PQRecord>(database) {
            @Override
            public void bind(SupportSQLiteStatement stmt, PQRecord entity) {
                if (entity.getUuid() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, entity.getUuid());
                }
                String value = PqDao.this.converters.fromAudioItem(entity.getValue());
                if (value == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value);
                }
                if (entity.getDate() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, entity.getDate());
                }
                stmt.bindLong(4, entity.getPqRepsDiff());
                stmt.bindLong(5, entity.getDateMs());
                stmt.bindDouble(6, entity.getPqCharge());
                stmt.bindDouble(7, entity.getPqMuscle());
                stmt.bindLong(8, (long) (entity.getDirty() ? 1 : 0));
            }

            @Override
            public String createQuery() {
                // A row that clashes with an existing row on a unique constraint replaces it
                // rather than failing the whole batch.
                return "INSERT OR REPLACE INTO `pq` (`_id`,`value`,`date`,`pq_reps_diff`,`date_ms`,`pq_charge`,`pq_muscle`,`dirty`) VALUES (?,?,?,?,?,?,?,?)";
            }
        };
        deleteStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM pq WHERE _id=?";
            }
        };
    }

    @Override
    public List<Integer> getPqReps() {
        // Returns one row per distinct date, holding that date's summed diffs. For example, rows
        // (d1, 3), (d1, 2) and (d2, -1) give two totals, 5 and -1. The date itself is not
        // returned, and the query has no ORDER BY.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT SUM(pq_reps_diff) as pq_reps_day FROM pq GROUP BY date", 0);
        database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(database, query, false, null);
        List<Integer> list;
        try {
            list = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                // SUM over a group whose diffs are all NULL gives NULL, and that result is kept as
                // a null element instead of being read as 0.
                list.add(cursor.isNull(0) ? null : Integer.valueOf(cursor.getInt(0)));
            }
        } finally {
            cursor.close();
            query.release();
        }
        return list;
    }

    @Override
    public List<PQRepsAndDate> getPqRepsAndDates() {
        // Uses the same grouping as getPqReps but pairs each total with its date, so a caller can
        // tell which day each total belongs to.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT SUM(pq_reps_diff) as pq_reps_day, date FROM pq GROUP BY date",
                0);
        database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(database, query, false, null);
        List<PQRepsAndDate> list;
        try {
            int repsDayIndex = CursorUtil.getColumnIndexOrThrow(cursor, "pq_reps_day");
            int dateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "date");
            list = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                int repsDay = cursor.getInt(repsDayIndex);
                String date = cursor.getString(dateIndex);
                list.add(new PQRepsAndDate(repsDay, date));
            }
        } finally {
            cursor.close();
            query.release();
        }
        return list;
    }

    @Override
    public PQRecord[] getDirtyPqLog(boolean dirty) {
        // Returns all rows whose dirty column matches the flag, which is bound as 1 or 0 to match
        // how it is written.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT `pq`.`_id` AS `_id`, `pq`.`value` AS `value`, `pq`.`date` AS `date`, `pq`.`pq_reps_diff` AS `pq_reps_diff`, `pq`.`date_ms` AS `date_ms`, `pq`.`pq_charge` AS `pq_charge`, `pq`.`pq_muscle` AS `pq_muscle`, `pq`.`dirty` AS `dirty` FROM pq WHERE dirty=?",
                1);
        query.bindLong(1, (long) (dirty ? 1 : 0));
        database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(database, query, false, null);
        PQRecord[] entries;
        try {
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "_id");
            int valueIndex = CursorUtil.getColumnIndexOrThrow(cursor, "value");
            int dateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "date");
            int repsDiffIndex = CursorUtil.getColumnIndexOrThrow(cursor, "pq_reps_diff");
            int dateMsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "date_ms");
            int chargeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "pq_charge");
            int muscleIndex = CursorUtil.getColumnIndexOrThrow(cursor, "pq_muscle");
            int dirtyIndex = CursorUtil.getColumnIndexOrThrow(cursor, "dirty");
            // The array is sized from the row count up front, so an empty result gives a
            // zero-length array rather than null.
            entries = new PQRecord[cursor.getCount()];
            int index = 0;
            while (cursor.moveToNext()) {
                String id = cursor.getString(idIndex);
                String rawValue = cursor.getString(valueIndex);
                JsonObject value = converters.toAudioItem(rawValue);
                String date = cursor.getString(dateIndex);
                int repsDiff = cursor.getInt(repsDiffIndex);
                long dateMs = cursor.getLong(dateMsIndex);
                // The float columns are read back with getFloat to fill the record's float fields,
                // even though they were bound as doubles.
                float charge = cursor.getFloat(chargeIndex);
                float muscle = cursor.getFloat(muscleIndex);
                boolean rowDirty = cursor.getInt(dirtyIndex) != 0;
                entries[index] = new PQRecord(id, value, date, repsDiff, dateMs, charge, muscle, rowDirty);
                index++;
            }
        } finally {
            cursor.close();
            query.release();
        }
        return entries;
    }

    @Override
    public PQRecord getLatestPqRecord() {
        // The subquery picks the largest date_ms. If several rows share it, only the first row the
        // cursor returns is used. On an empty table MAX is NULL, no row matches, and the method
        // returns null.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT `pq`.`_id` AS `_id`, `pq`.`value` AS `value`, `pq`.`date` AS `date`, `pq`.`pq_reps_diff` AS `pq_reps_diff`, `pq`.`date_ms` AS `date_ms`, `pq`.`pq_charge` AS `pq_charge`, `pq`.`pq_muscle` AS `pq_muscle`, `pq`.`dirty` AS `dirty` FROM pq WHERE date_ms=(SELECT MAX(date_ms) FROM pq)",
                0);
        database.assertNotSuspendingTransaction();
        PQRecord entry = null;
        Cursor cursor = DBUtil.query(database, query, false, null);
        try {
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "_id");
            int valueIndex = CursorUtil.getColumnIndexOrThrow(cursor, "value");
            int dateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "date");
            int repsDiffIndex = CursorUtil.getColumnIndexOrThrow(cursor, "pq_reps_diff");
            int dateMsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "date_ms");
            int chargeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "pq_charge");
            int muscleIndex = CursorUtil.getColumnIndexOrThrow(cursor, "pq_muscle");
            int dirtyIndex = CursorUtil.getColumnIndexOrThrow(cursor, "dirty");
            if (cursor.moveToFirst()) {
                String id = cursor.getString(idIndex);
                String rawValue = cursor.getString(valueIndex);
                JsonObject value = converters.toAudioItem(rawValue);
                String date = cursor.getString(dateIndex);
                int repsDiff = cursor.getInt(repsDiffIndex);
                long dateMs = cursor.getLong(dateMsIndex);
                float charge = cursor.getFloat(chargeIndex);
                float muscle = cursor.getFloat(muscleIndex);
                boolean dirty = cursor.getInt(dirtyIndex) != 0;
                entry = new PQRecord(id, value, date, repsDiff, dateMs, charge, muscle, dirty);
            }
        } finally {
            cursor.close();
            query.release();
        }
        return entry;
    }

    @Override
    public int getPqRepsForDate(String date) {
        // An aggregate without GROUP BY always yields one row. So when no row has this date, the
        // SUM is NULL and the result is whatever getInt returns for that NULL; the 0 fallback
        // covers only a cursor with no row. A null date binds NULL, which matches no row.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT SUM(pq_reps_diff) FROM pq WHERE date=?", 1);
        if (date == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, date);
        }
        database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(database, query, false, null);
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
            query.release();
        }
    }

    @Override
    public List<Long> insertPqRecords(ArrayList<PQRecord> list) {
        database.assertNotSuspendingTransaction();
        // All records go in one transaction, so a failure on any of them rolls back the whole
        // batch. The returned ids line up with the input order.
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
    public void deleteByDate(String id) {
        database.assertNotSuspendingTransaction();
        SupportSQLiteStatement stmt = deleteStatement.acquire();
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
            // The statement is released in finally so it is free for the next call even if the
            // delete throws.
            deleteStatement.release(stmt);
        }
    }
}
