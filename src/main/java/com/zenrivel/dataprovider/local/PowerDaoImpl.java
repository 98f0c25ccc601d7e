/*
 * Keeps named SagePower records in the powers table, with each JsonObject value stored as text.
 * The constructor builds an insertion adapter that converts the value with fromAudioItem, and both
 * readers convert text back with toAudioItem. getPower looks up one name, getAllPowers loads every
 * row into an array, and insertPower writes one record in its own transaction and returns its row
 * id.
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

public final class PowerDaoImpl extends PowerDao {
  private final RoomDatabase database;

  private final EntityInsertionAdapter<SagePower> powerInserter;

  /**
   * Shared by the adapter and both readers, so the value column is written and read through one
   * converter instance.
   */
  private final ValueConverter valueConverter;

  public PowerDaoImpl(RoomDatabase database) {
    this.valueConverter = new ValueConverter();
    this.database = database;
    this.powerInserter = new EntityInsertionAdapter<SagePower>(database) {
      @Override
      public String createQuery() {
        // A new row that conflicts on a unique or primary key replaces the stored one instead of
        // making the insert fail.
        return "INSERT OR REPLACE INTO `powers` (`name`,`value`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SagePower value) {
        // bindString does not accept null, so a null name is written as SQL NULL.
        if (value.getName() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getName());
        }

        String _tmp;
        // The JsonObject is turned into text by fromAudioItem; a null text result is stored as SQL
        // NULL.
        _tmp = PowerDaoImpl.this.valueConverter.fromAudioItem(value.getValue());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp);
        }
      }
    };
  }

  @Override
  public SagePower getPower(String name) {
    // A null name binds NULL, which equality never matches, so getPower(null) returns null.
    final String _sql = "SELECT `powers`.`name` AS `name`, `powers`.`value` AS `value` from powers WHERE name=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    // Room throws here if this thread is inside a coroutine-based transaction, where this blocking
    // call is not allowed.
    this.database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
    try {
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
      final SagePower _result;
      // Only the first matching row is read; with no match the method returns null.
      if(_cursor.moveToFirst()) {
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final JsonObject _tmpValue;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfValue);
        _tmpValue = this.valueConverter.toAudioItem(_tmp);
        _result = new SagePower(_tmpName,_tmpValue);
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
  public SagePower[] getAllPowers() {
    // With no WHERE or ORDER BY, every row is returned in whatever order SQLite yields.
    final String _sql = "SELECT `powers`.`name` AS `name`, `powers`.`value` AS `value` from powers";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    this.database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
    try {
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
      // Sized from getCount before iterating, so an empty table gives a zero-length array rather
      // than null.
      final SagePower[] _result = new SagePower[_cursor.getCount()];
      int _index = 0;
      while(_cursor.moveToNext()) {
        final SagePower _item;
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final JsonObject _tmpValue;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfValue);
        _tmpValue = this.valueConverter.toAudioItem(_tmp);
        _item = new SagePower(_tmpName,_tmpValue);
        _result[_index] = _item;
        _index ++;
      }
      return _result;
    } finally {
      _cursor.close();
      // The pooled query goes back to the pool only after the cursor is closed.
      _statement.release();
    }
  }

  @Override
  public long insertPower(SagePower power) {
    this.database.assertNotSuspendingTransaction();
    this.database.beginTransaction();
    try {
      // Yields the row id SQLite assigns; an exception before setTransactionSuccessful makes
      // endTransaction roll the insert back.
      long _result =  this.powerInserter.insertAndReturnId(power);
      this.database.setTransactionSuccessful();
      return _result;
    } finally {
      this.database.endTransaction();
    }
  }
}
