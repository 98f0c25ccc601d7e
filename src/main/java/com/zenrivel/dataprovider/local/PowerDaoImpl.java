package com.zenrivel.dataprovider.local;

import android.database.Cursor;

import f.b.d.o;

/**
 * Room DAO for sage powers, keyed by name. Values are stored as converter strings.
 */
public final class PowerDaoImpl extends PowerDao {
  private final androidx.room.i_2 database;

  private final androidx.room.b<SagePower> powerInserter;

  private final ValueConverter valueConverter;

  public PowerDaoImpl(androidx.room.i_2 database) {
    this.valueConverter = new ValueConverter();
    this.database = database;
    this.powerInserter = new androidx.room.b<SagePower>(database) {
      @Override
      public String d() {
        // REPLACE means re-inserting a power with an existing name overwrites its value.
        return "INSERT OR REPLACE INTO `powers` (`name`,`value`) VALUES (?,?)";
      }

      @Override
      public void g(e.q.a.f_2 stmt, SagePower value) {
        if (value.getName() == null) {
          stmt.F(1);
        } else {
          stmt.v(1, value.getName());
        }

        String _tmp;
        _tmp = PowerDaoImpl.this.valueConverter.fromAudioItem(value.getValue());
        if (_tmp == null) {
          stmt.F(2);
        } else {
          stmt.v(2, _tmp);
        }
      }
    };
  }

  @Override
  public SagePower getPower(String name) {
    final String _sql = "SELECT `powers`.`name` AS `name`, `powers`.`value` AS `value` from powers WHERE name=?";
    final androidx.room.l_2 _statement = androidx.room.l_2.c(_sql, 1);
    int _argIndex = 1;
    // A null name binds as NULL. Since name=NULL never matches, the result is null.
    if (name == null) {
      _statement.F(_argIndex);
    } else {
      _statement.v(_argIndex, name);
    }
    this.database.b();
    final Cursor _cursor = androidx.room.s.c.b(this.database, _statement, false, null);
    try {
      final int _cursorIndexOfName = androidx.room.s.b.c(_cursor, "name");
      final int _cursorIndexOfValue = androidx.room.s.b.c(_cursor, "value");
      final SagePower _result;
      if(_cursor.moveToFirst()) {
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final o _tmpValue;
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
      _statement.j();
    }
  }

  @Override
  public SagePower[] getAllPowers() {
    final String _sql = "SELECT `powers`.`name` AS `name`, `powers`.`value` AS `value` from powers";
    final androidx.room.l_2 _statement = androidx.room.l_2.c(_sql, 0);
    this.database.b();
    final Cursor _cursor = androidx.room.s.c.b(this.database, _statement, false, null);
    try {
      final int _cursorIndexOfName = androidx.room.s.b.c(_cursor, "name");
      final int _cursorIndexOfValue = androidx.room.s.b.c(_cursor, "value");
      // The array is sized from the cursor's row count, so no powers gives a zero-length array.
      final SagePower[] _result = new SagePower[_cursor.getCount()];
      int _index = 0;
      while(_cursor.moveToNext()) {
        final SagePower _item;
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final o _tmpValue;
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
      _statement.j();
    }
  }

  @Override
  public long insertPower(SagePower power) {
    this.database.b();
    this.database.c();
    try {
      // The row id of the inserted or replacing row is returned only after the transaction is
      // marked successful.
      long _result =  this.powerInserter.i(power);
      this.database.u();
      return _result;
    } finally {
      this.database.h();
    }
  }
}
