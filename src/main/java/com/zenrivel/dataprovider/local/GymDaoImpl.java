/*
 * Saves and reads a single gym record whose JsonArray value is stored as text in the gym table.
 * insertGym writes through an adapter built in the constructor, inside a transaction. getGym reads
 * back only the row with _id 1 and converts its text with toModuleItemList.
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

import com.google.gson.JsonArray;

public final class GymDaoImpl implements GymDao {
  private final RoomDatabase database;

  private final EntityInsertionAdapter<Gym> gymInserter;

  private final ValueConverter valueConverter;

  public GymDaoImpl(RoomDatabase database) {
    this.valueConverter = new ValueConverter();
    this.database = database;
    this.gymInserter = new EntityInsertionAdapter<Gym>(database) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `gym` (`_id`,`value`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Gym value) {
        // The id is a primitive long, so it is bound directly with no null check; getGym finds the
        // row only when this id is 1.
        stmt.bindLong(1, value.getId());
        String _tmp;
        // fromModuleItemList turns the JsonArray into text; a null result is stored as SQL NULL.
        _tmp = GymDaoImpl.this.valueConverter.fromModuleItemList(value.getValue());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp);
        }
      }
    };
  }

  @Override
  public Gym getGym() {
    // The id is fixed inside the query, so the method takes no arguments and returns null when no
    // row has _id 1.
    final String _sql = "SELECT `gym`.`_id` AS `_id`, `gym`.`value` AS `value` from gym WHERE `_id` = 1 LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    this.database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
      final Gym _result;
      if(_cursor.moveToFirst()) {
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final JsonArray _tmpValue;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfValue);
        // The stored text is turned back into a JsonArray by toModuleItemList before the Gym is
        // built.
        _tmpValue = this.valueConverter.toModuleItemList(_tmp);
        _result = new Gym(_tmpId,_tmpValue);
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
  public long insertGym(Gym gym) {
    this.database.assertNotSuspendingTransaction();
    this.database.beginTransaction();
    try {
      // Yields the SQLite row id of the inserted row; if the insert throws, endTransaction rolls
      // it back and nothing is returned.
      long _result =  this.gymInserter.insertAndReturnId(gym);
      this.database.setTransactionSuccessful();
      return _result;
    } finally {
      this.database.endTransaction();
    }
  }
}
