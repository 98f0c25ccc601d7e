/*
 * Stores and reads catch-up records, pause days and a single catch-up data row in a Room database,
 * across the catch_ups, pause_day and catch_up_data tables. Each write runs in its own transaction
 * through an insertion adapter built once in the constructor. Each read binds its arguments to a
 * pooled query, maps the first row or every row of the cursor into entity objects, and then closes
 * the cursor and releases the query. The JsonObject value column is written with
 * ValueConverter.fromAudioItem and read back with toAudioItem.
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

import com.google.gson.JsonObject;

public final class CatchUpDaoImpl implements CatchUpDao {
  private final RoomDatabase database;

  /**
   * Built once and reused for every insertCatchUp call; its statement lists date, target,
   * caught_up_at and dirty in the same order as bind indexes 1 to 4.
   */
  private final EntityInsertionAdapter<CatchUp> catchUpInserter;

  private final EntityInsertionAdapter<PauseDay> pauseDayInserter;

  private final EntityInsertionAdapter<CatchUpData> catchUpDataInserter;

  /**
   * A compiled DELETE that is reused across calls to removeNotDirtyCatchUp; each acquire must be
   * paired with a release so the next call can use it again.
   */
  private final SharedSQLiteStatement deleteDirtyStatement;

  /**
   * One converter instance is shared by the catch_up_data adapter and getCatchUpData, so the value
   * column is written and read through the same object.
   */
  private final ValueConverter valueConverter;

  public CatchUpDaoImpl(RoomDatabase database) {
    this.valueConverter = new ValueConverter();
    this.database = database;
    this.catchUpInserter = new EntityInsertionAdapter<CatchUp>(database) {
      @Override
      public String createQuery() {
        // OR REPLACE makes an insert that conflicts on a unique or primary key overwrite the
        // stored row instead of failing, so saving the same record twice leaves one row.
        return "INSERT OR REPLACE INTO `catch_ups` (`date`,`target`,`caught_up_at`,`dirty`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CatchUp value) {
        // bindString does not accept null, so a null date is written as SQL NULL through bindNull;
        // the same pattern applies to every nullable string below.
        if (value.getDate() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getDate());
        }
        if (value.getTarget() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTarget());
        }
        stmt.bindLong(3, value.getCaughtUpAt());
        // The boolean is stored as 1 or 0, and the readers turn any nonzero value back into true.
        stmt.bindLong(4, value.getDirty() ? 1L : 0L);
      }
    };
    this.pauseDayInserter = new EntityInsertionAdapter<PauseDay>(database) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `pause_day` (`date`,`next_day`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PauseDay value) {
        if (value.getDate() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getDate());
        }
        if (value.getNextDay() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getNextDay());
        }
      }
    };
    this.catchUpDataInserter = new EntityInsertionAdapter<CatchUpData>(database) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `catch_up_data` (`_id`,`value`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CatchUpData value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }

        String _tmp;
        // The JsonObject is turned into text by fromAudioItem; a null text result is stored as SQL
        // NULL.
        _tmp = CatchUpDaoImpl.this.valueConverter.fromAudioItem(value.getValue());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp);
        }
      }
    };
    this.deleteDirtyStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        // The single placeholder gets 1 or 0 from removeNotDirtyCatchUp, so one compiled statement
        // serves both flag values.
        final String _query = "DELETE FROM catch_ups WHERE dirty=?";
        return _query;
      }
    };
  }

  @Override
  public void insertPauseDay(PauseDay day) {
    // Room throws here if this thread is inside a coroutine-based transaction, where this blocking
    // call is not allowed.
    this.database.assertNotSuspendingTransaction();
    this.database.beginTransaction();
    try {
      // If the insert throws, setTransactionSuccessful is skipped and endTransaction in the
      // finally block rolls the insert back.
      this.pauseDayInserter.insert(day);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public PauseDay getPauseDay(String today) {
    final String _sql = "SELECT `pause_day`.`date` AS `date`, `pause_day`.`next_day` AS `next_day` from pause_day WHERE date=?";
    // Takes a pooled query with one argument slot; the finally block returns it to the pool only
    // after the cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null date binds NULL, and date=NULL never matches in SQL, so getPauseDay(null) always
    // returns null.
    if (today == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, today);
    }
    this.database.assertNotSuspendingTransaction();
    // false asks Room not to copy the cursor into memory, and null passes no cancellation signal.
    final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
    try {
      // Throws if the column is missing from the result, instead of returning -1 and failing later
      // on getString.
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfNextDay = CursorUtil.getColumnIndexOrThrow(_cursor, "next_day");
      final PauseDay _result;
      // Only the first matching row is read; with no match the method returns null.
      if(_cursor.moveToFirst()) {
        final String _tmpDate;
        _tmpDate = _cursor.getString(_cursorIndexOfDate);
        final String _tmpNextDay;
        _tmpNextDay = _cursor.getString(_cursorIndexOfNextDay);
        _result = new PauseDay(_tmpDate,_tmpNextDay);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public CatchUp getCatchUp(String date, String target) {
    final String _sql = "SELECT `catch_ups`.`date` AS `date`, `catch_ups`.`target` AS `target`, `catch_ups`.`caught_up_at` AS `caught_up_at`, `catch_ups`.`dirty` AS `dirty` from catch_ups WHERE date=? AND target=?";
    // Both date and target must match; a null for either one binds NULL, so no row matches and the
    // result is null.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (date == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, date);
    }
    _argIndex = 2;
    if (target == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, target);
    }
    this.database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
    try {
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfTarget = CursorUtil.getColumnIndexOrThrow(_cursor, "target");
      final int _cursorIndexOfCaughtUpAt = CursorUtil.getColumnIndexOrThrow(_cursor, "caught_up_at");
      final int _cursorIndexOfDirty = CursorUtil.getColumnIndexOrThrow(_cursor, "dirty");
      final CatchUp _result;
      if(_cursor.moveToFirst()) {
        final String _tmpDate;
        _tmpDate = _cursor.getString(_cursorIndexOfDate);
        final String _tmpTarget;
        _tmpTarget = _cursor.getString(_cursorIndexOfTarget);
        final long _tmpCaughtUpAt;
        _tmpCaughtUpAt = _cursor.getLong(_cursorIndexOfCaughtUpAt);
        final boolean _tmpDirty;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfDirty);
        // Any nonzero stored value reads as true, so the 1 and 0 written by the adapter map back
        // exactly.
        _tmpDirty = _tmp != 0;
        _result = new CatchUp(_tmpDate,_tmpTarget,_tmpCaughtUpAt,_tmpDirty);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public CatchUpData getCatchUpData() {
    // No ORDER BY is given, so when the table holds several rows the one returned is whichever
    // SQLite yields first.
    final String _sql = "SELECT `catch_up_data`.`_id` AS `_id`, `catch_up_data`.`value` AS `value` from catch_up_data LIMIT 1 ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    this.database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
      final CatchUpData _result;
      if(_cursor.moveToFirst()) {
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final JsonObject _tmpValue;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfValue);
        // The stored text is turned back into a JsonObject by toAudioItem before the entity is
        // built.
        _tmpValue = this.valueConverter.toAudioItem(_tmp);
        _result = new CatchUpData(_tmpId,_tmpValue);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public CatchUp[] getDirtyCatchUp(boolean dirty) {
    // Rows with target 'power-ups' or 'saboteurs' are left out, and so are rows with a NULL
    // target, because NULL <> 'x' is not true in SQL.
    final String _sql = "SELECT `catch_ups`.`date` AS `date`, `catch_ups`.`target` AS `target`, `catch_ups`.`caught_up_at` AS `caught_up_at`, `catch_ups`.`dirty` AS `dirty` from catch_ups WHERE dirty=? AND target <> 'power-ups' AND target <> 'saboteurs'";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, dirty ? 1L : 0L);
    this.database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
    try {
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfTarget = CursorUtil.getColumnIndexOrThrow(_cursor, "target");
      final int _cursorIndexOfCaughtUpAt = CursorUtil.getColumnIndexOrThrow(_cursor, "caught_up_at");
      final int _cursorIndexOfDirty = CursorUtil.getColumnIndexOrThrow(_cursor, "dirty");
      // The array is sized to the row count before the loop and each moveToNext fills the next
      // slot, so no slot stays null; an empty result gives a zero-length array.
      final CatchUp[] _result = new CatchUp[_cursor.getCount()];
      int _index = 0;
      while(_cursor.moveToNext()) {
        final CatchUp _item;
        final String _tmpDate;
        _tmpDate = _cursor.getString(_cursorIndexOfDate);
        final String _tmpTarget;
        _tmpTarget = _cursor.getString(_cursorIndexOfTarget);
        final long _tmpCaughtUpAt;
        _tmpCaughtUpAt = _cursor.getLong(_cursorIndexOfCaughtUpAt);
        final boolean _tmpDirty;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfDirty);
        _tmpDirty = _tmp != 0;
        _item = new CatchUp(_tmpDate,_tmpTarget,_tmpCaughtUpAt,_tmpDirty);
        _result[_index] = _item;
        _index ++;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void removeNotDirtyCatchUp(boolean dirty) {
    this.database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = this.deleteDirtyStatement.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, dirty ? 1L : 0L);
    this.database.beginTransaction();
    try {
      // executeUpdateDelete returns the number of deleted rows, and this method discards it.
      _stmt.executeUpdateDelete();
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
      // The release is in the finally block so the shared statement is handed back even when the
      // delete throws.
      this.deleteDirtyStatement.release(_stmt);
    }
  }

  @Override
  public void insertCatchUpData(CatchUpData data) {
    this.database.assertNotSuspendingTransaction();
    this.database.beginTransaction();
    try {
      // Same transaction pattern as insertPauseDay; catchUpDataInserter converts the JsonObject
      // before binding it.
      this.catchUpDataInserter.insert(data);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public void insertCatchUp(CatchUp catchUp) {
    this.database.assertNotSuspendingTransaction();
    this.database.beginTransaction();
    try {
      // A record whose key matches a stored row replaces that row because of OR REPLACE.
      this.catchUpInserter.insert(catchUp);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }
}
