/*
 * Persists Saboteur records keyed by name in the saboteurs table, storing each JsonObject value as
 * text. The insertion adapter built in the constructor converts values with fromAudioItem, and
 * getSaboteur and getAllSaboteurs convert them back with toAudioItem. insertSaboteurs writes a
 * whole list inside one transaction, so if any item throws, none of the list is kept.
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

import java.util.ArrayList;
import java.util.List;

public final class SaboteurDaoImpl extends SaboteurDao {
  private final RoomDatabase database;

  private final EntityInsertionAdapter<Saboteur> saboteurInserter;

  /**
   * One converter instance serves the adapter and both readers, so writes and reads of the value
   * column go through the same object.
   */
  private final ValueConverter valueConverter;

  public SaboteurDaoImpl(RoomDatabase database) {
    this.valueConverter = new ValueConverter();
    this.database = database;
    this.saboteurInserter = new EntityInsertionAdapter<Saboteur>(database) {
      @Override
      public String createQuery() {
        // OR REPLACE lets a saboteur whose key is already stored overwrite that row instead of
        // failing the batch.
        return "INSERT OR REPLACE INTO `saboteurs` (`name`,`value`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Saboteur value) {
        // bindString does not accept null, so a null name is written as SQL NULL.
        if (value.getName() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getName());
        }

        String _tmp;
        // The JsonObject is turned into text by fromAudioItem; a null text result is stored as SQL
        // NULL.
        _tmp = SaboteurDaoImpl.this.valueConverter.fromAudioItem(value.getValue());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp);
        }
      }
    };
  }

  @Override
  public Saboteur getSaboteur(String name) {
    final String _sql = "SELECT `saboteurs`.`name` AS `name`, `saboteurs`.`value` AS `value` FROM saboteurs WHERE name=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null name binds NULL, which equality never matches, so getSaboteur(null) returns null.
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    this.database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
    try {
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
      final Saboteur _result;
      // Only the first matching row is read; with no match the method returns null.
      if(_cursor.moveToFirst()) {
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final JsonObject _tmpValue;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfValue);
        _tmpValue = this.valueConverter.toAudioItem(_tmp);
        _result = new Saboteur(_tmpName,_tmpValue);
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
  public Saboteur[] getAllSaboteurs() {
    // With no WHERE or ORDER BY, every row comes back in whatever order SQLite yields.
    final String _sql = "SELECT `saboteurs`.`name` AS `name`, `saboteurs`.`value` AS `value` FROM saboteurs";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    this.database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
    try {
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
      // Sized from getCount before the loop, so an empty table gives a zero-length array and every
      // slot is filled otherwise.
      final Saboteur[] _result = new Saboteur[_cursor.getCount()];
      int _index = 0;
      while(_cursor.moveToNext()) {
        final Saboteur _item;
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final JsonObject _tmpValue;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfValue);
        _tmpValue = this.valueConverter.toAudioItem(_tmp);
        _item = new Saboteur(_tmpName,_tmpValue);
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
  public List<Long> insertSaboteurs(ArrayList<Saboteur> savePowerActions) {
    // Room throws here if this thread is inside a coroutine-based transaction, where this blocking
    // call is not allowed.
    this.database.assertNotSuspendingTransaction();
    this.database.beginTransaction();
    try {
      // Returns one row id per item, in list order; an empty list inserts nothing and yields an
      // empty list.
      List<Long> _result =  this.saboteurInserter.insertAndReturnIdsList(savePowerActions);
      this.database.setTransactionSuccessful();
      return _result;
    } finally {
      // If any insert threw, setTransactionSuccessful was skipped and this rolls back the items
      // already written.
      this.database.endTransaction();
    }
  }
}
