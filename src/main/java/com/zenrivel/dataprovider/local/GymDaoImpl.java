package com.zenrivel.dataprovider.local;

import android.database.Cursor;

import f.b.d.i_2;

/**
 * Room DAO for the gym record, whose value is a module-item list stored as a converter string.
 */
public final class GymDaoImpl implements GymDao {
  private final androidx.room.i_2 database;

  private final androidx.room.b<Gym> gymInserter;

  private final ValueConverter valueConverter;

  public GymDaoImpl(androidx.room.i_2 database) {
    this.valueConverter = new ValueConverter();
    this.database = database;
    this.gymInserter = new androidx.room.b<Gym>(database) {
      @Override
      public String d() {
        return "INSERT OR REPLACE INTO `gym` (`_id`,`value`) VALUES (?,?)";
      }

      @Override
      public void g(e.q.a.f_2 stmt, Gym value) {
        // The id is a primitive long and is always bound, never NULL.
        stmt.Z(1, value.getId());
        String _tmp;
        _tmp = GymDaoImpl.this.valueConverter.fromModuleItemList(value.getValue());
        if (_tmp == null) {
          stmt.F(2);
        } else {
          stmt.v(2, _tmp);
        }
      }
    };
  }

  @Override
  public Gym getGym() {
    final String _sql = "SELECT `gym`.`_id` AS `_id`, `gym`.`value` AS `value` from gym LIMIT 1";
    final androidx.room.l_2 _statement = androidx.room.l_2.c(_sql, 0);
    this.database.b();
    final Cursor _cursor = androidx.room.s.c.b(this.database, _statement, false, null);
    try {
      final int _cursorIndexOfId = androidx.room.s.b.c(_cursor, "_id");
      final int _cursorIndexOfValue = androidx.room.s.b.c(_cursor, "value");
      final Gym _result;
      if(_cursor.moveToFirst()) {
        final long _tmpId;
        // getLong returns 0 for a NULL _id.
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final i_2 _tmpValue;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfValue);
        // The stored string is turned back into a module-item list by the same converter that
        // wrote it.
        _tmpValue = this.valueConverter.toModuleItemList(_tmp);
        _result = new Gym(_tmpId,_tmpValue);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.j();
    }
  }

  @Override
  public long insertGym(Gym gym) {
    this.database.b();
    this.database.c();
    try {
      long _result =  this.gymInserter.i(gym);
      this.database.u();
      return _result;
    } finally {
      this.database.h();
    }
  }
}
