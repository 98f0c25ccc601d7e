/*
 * Stores and reads one SyncData record in the sync table, with its JsonObject payload kept as
 * text. insertSyncData writes through an adapter built in the constructor, inside a transaction,
 * and converts the payload with fromAudioItem. getSyncData reads one row back and converts it with
 * toAudioItem.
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

public final class SyncDaoImpl implements SyncDao {
  private final RoomDatabase database;

  private final EntityInsertionAdapter<SyncData> syncInserter;

  private final ValueConverter valueConverter;

  public SyncDaoImpl(RoomDatabase database) {
    this.valueConverter = new ValueConverter();
    this.database = database;
    this.syncInserter = new EntityInsertionAdapter<SyncData>(database) {
      @Override
      public String createQuery() {
        // OR REPLACE makes a record with an already stored key overwrite that row instead of
        // failing.
        return "INSERT OR REPLACE INTO `sync` (`_id`,`value`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SyncData value) {
        // bindString does not accept null, so a null id is written as SQL NULL.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }

        String _tmp;
        // The payload comes from getData but goes into the value column; a null converted string
        // is stored as SQL NULL.
        _tmp = SyncDaoImpl.this.valueConverter.fromAudioItem(value.getData());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp);
        }
      }
    };
  }

  @Override
  public long insertSyncData(SyncData syncData) {
    this.database.assertNotSuspendingTransaction();
    this.database.beginTransaction();
    try {
      // Yields the SQLite row id; if the insert throws, endTransaction rolls it back.
      long _result =  this.syncInserter.insertAndReturnId(syncData);
      this.database.setTransactionSuccessful();
      return _result;
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public SyncData getSyncData() {
    // No ORDER BY is given, so with several rows the one returned is whichever SQLite yields
    // first.
    final String _sql = "SELECT `sync`.`_id` AS `_id`, `sync`.`value` AS `value` from sync LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    this.database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
      final SyncData _result;
      if(_cursor.moveToFirst()) {
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final JsonObject _tmpValue;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfValue);
        // The stored text is turned back into a JsonObject by toAudioItem before the SyncData is
        // built.
        _tmpValue = this.valueConverter.toAudioItem(_tmp);
        _result = new SyncData(_tmpId,_tmpValue);
      } else {
        // An empty table gives null.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
