package com.zenrivel.dataprovider.local;

import android.database.Cursor;

import f.b.d.o;

/**
 * Room DAO for the single sync record. Its value column holds the converter's string form.
 */
public final class SyncDaoImpl implements SyncDao {
  private final androidx.room.i_2 database;

  private final androidx.room.b<SyncData> syncInserter;

  private final ValueConverter valueConverter;

  public SyncDaoImpl(androidx.room.i_2 database) {
    this.valueConverter = new ValueConverter();
    this.database = database;
    this.syncInserter = new androidx.room.b<SyncData>(database) {
      @Override
      public String d() {
        // REPLACE overwrites the row with the same _id instead of adding a second one.
        return "INSERT OR REPLACE INTO `sync` (`_id`,`value`) VALUES (?,?)";
      }

      @Override
      public void g(e.q.a.f_2 stmt, SyncData value) {
        if (value.getId() == null) {
          stmt.F(1);
        } else {
          stmt.v(1, value.getId());
        }

        String _tmp;
        _tmp = SyncDaoImpl.this.valueConverter.fromAudioItem(value.getValue());
        if (_tmp == null) {
          stmt.F(2);
        } else {
          stmt.v(2, _tmp);
        }
      }
    };
  }

  @Override
  public long insertSync(SyncData syncData) {
    this.database.b();
    this.database.c();
    try {
      // The row id is returned to the caller, and the write is committed only once the insert
      // completes.
      long _result =  this.syncInserter.i(syncData);
      this.database.u();
      return _result;
    } finally {
      this.database.h();
    }
  }

  @Override
  public SyncData getSync() {
    // Only one sync row is expected. LIMIT 1 returns an arbitrary row if there are more.
    final String _sql = "SELECT `sync`.`_id` AS `_id`, `sync`.`value` AS `value` from sync LIMIT 1";
    final androidx.room.l_2 _statement = androidx.room.l_2.c(_sql, 0);
    this.database.b();
    final Cursor _cursor = androidx.room.s.c.b(this.database, _statement, false, null);
    try {
      final int _cursorIndexOfId = androidx.room.s.b.c(_cursor, "_id");
      final int _cursorIndexOfValue = androidx.room.s.b.c(_cursor, "value");
      final SyncData _result;
      if(_cursor.moveToFirst()) {
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final o _tmpValue;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfValue);
        _tmpValue = this.valueConverter.toAudioItem(_tmp);
        _result = new SyncData(_tmpId,_tmpValue);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.j();
    }
  }
}
