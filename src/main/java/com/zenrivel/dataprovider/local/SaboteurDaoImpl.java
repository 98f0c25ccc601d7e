package com.zenrivel.dataprovider.local;

import android.database.Cursor;

import f.b.d.o;

import java.util.ArrayList;
import java.util.List;

/**
 * Room DAO for saboteur records, keyed by name. The value column stores the converter's string
 * form.
 */
public final class SaboteurDaoImpl extends SaboteurDao {
  private final androidx.room.i_2 database;

  private final androidx.room.b<SaboteurRecord> saboteurInserter;

  private final ValueConverter valueConverter;

  public SaboteurDaoImpl(androidx.room.i_2 database) {
    this.valueConverter = new ValueConverter();
    this.database = database;
    this.saboteurInserter = new androidx.room.b<SaboteurRecord>(database) {
      @Override
      public String d() {
        // REPLACE means a name that is already present has its value overwritten.
        return "INSERT OR REPLACE INTO `saboteurs` (`name`,`value`) VALUES (?,?)";
      }

      @Override
      public void g(e.q.a.f_2 stmt, SaboteurRecord value) {
        if (value.getName() == null) {
          stmt.F(1);
        } else {
          stmt.v(1, value.getName());
        }

        String _tmp;
        // A null converter result is written as SQL NULL. On read it is passed back through
        // toAudioItem as a null string.
        _tmp = SaboteurDaoImpl.this.valueConverter.fromAudioItem(value.getValue());
        if (_tmp == null) {
          stmt.F(2);
        } else {
          stmt.v(2, _tmp);
        }
      }
    };
  }

  @Override
  public SaboteurRecord getSaboteur(String name) {
    final String _sql = "SELECT `saboteurs`.`name` AS `name`, `saboteurs`.`value` AS `value` FROM saboteurs WHERE name=?";
    final androidx.room.l_2 _statement = androidx.room.l_2.c(_sql, 1);
    int _argIndex = 1;
    // A null name binds as NULL, so the lookup finds no row and returns null.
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
      final SaboteurRecord _result;
      if(_cursor.moveToFirst()) {
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final o _tmpValue;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfValue);
        _tmpValue = this.valueConverter.toAudioItem(_tmp);
        _result = new SaboteurRecord(_tmpName,_tmpValue);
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
  public SaboteurRecord[] getAllSaboteurs() {
    final String _sql = "SELECT `saboteurs`.`name` AS `name`, `saboteurs`.`value` AS `value` FROM saboteurs";
    final androidx.room.l_2 _statement = androidx.room.l_2.c(_sql, 0);
    this.database.b();
    final Cursor _cursor = androidx.room.s.c.b(this.database, _statement, false, null);
    try {
      final int _cursorIndexOfName = androidx.room.s.b.c(_cursor, "name");
      final int _cursorIndexOfValue = androidx.room.s.b.c(_cursor, "value");
      // The result array has one slot per row. An empty table gives an empty array.
      final SaboteurRecord[] _result = new SaboteurRecord[_cursor.getCount()];
      int _index = 0;
      while(_cursor.moveToNext()) {
        final SaboteurRecord _item;
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final o _tmpValue;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfValue);
        _tmpValue = this.valueConverter.toAudioItem(_tmp);
        _item = new SaboteurRecord(_tmpName,_tmpValue);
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
  public List<Long> insertSaboteurs(ArrayList<SaboteurRecord> savePowerActions) {
    // The whole list is inserted inside one transaction, so either every record is written or, on
    // failure, none are.
    this.database.b();
    this.database.c();
    try {
      // The returned list holds one row id per input record, in the same order as the input.
      List<Long> _result =  this.saboteurInserter.j(savePowerActions);
      this.database.u();
      return _result;
    } finally {
      this.database.h();
    }
  }
}
