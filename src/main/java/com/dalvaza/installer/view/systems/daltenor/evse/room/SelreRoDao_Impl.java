/*
 * Saves and loads, keyed by system id, a row of ev_charger_table whose ev_chargers column holds a
 * list of SelreRo as one text value. insertEvChargers converts the list with the shared converter
 * and writes it in a transaction. getEvChargers queries by id and rebuilds the entity from the
 * first row. Both run through CoroutinesRoom and deliver their result to the suspended caller.
 */
package com.dalvaza.installer.view.systems.daltenor.evse.room;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.dalvaza.installer.model.local.database.envoySystem.Converters;
import com.dalvaza.installer.view.systems.daltenor.evse.data.SelreRo;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

@SuppressWarnings({"unchecked", "deprecation"})
public final class SelreRoDao_Impl implements SelreRoDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<SelreRoEntity> __insertionAdapterOfSelreRoEntity;

  // One instance converts both ways: fromArrayList when binding an insert and fromString when
  // reading. A saved list comes back intact only if fromString reverses fromArrayList.
  private final Converters.SelreRoConverter __selreRoConverter = new Converters.SelreRoConverter();

  public SelreRoDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSelreRoEntity = new EntityInsertionAdapter<SelreRoEntity>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE makes an insert that conflicts with an existing row's key replace that row
        // instead of failing.
        return "INSERT OR REPLACE INTO `ev_charger_table` (`system_id`,`ev_chargers`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SelreRoEntity value) {
        // Placeholders are 1-based and follow the column order in createQuery: 1 is system_id, 2
        // is ev_chargers.
        stmt.bindLong(1, value.getSystemId());
        final String _tmp;
        _tmp = __selreRoConverter.fromArrayList(value.getSelreRoList());
        // A null converted string is stored as SQL NULL, because bindString rejects null.
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp);
        }
      }
    };
  }

  @Override
  public Object insertEvChargers(final SelreRoEntity selreRoEntity,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // If insert throws, setTransactionSuccessful is skipped, so endTransaction in the finally
        // block rolls the write back.
        __db.beginTransaction();
        try {
          __insertionAdapterOfSelreRoEntity.insert(selreRoEntity);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object getEvChargers(final long systemId,
      final Continuation<? super SelreRoEntity> $completion) {
    final String _sql = "SELECT * FROM ev_charger_table WHERE system_id = ?";
    // Takes a pooled query sized for one argument. It is returned to the pool in the finally block
    // below, after the cursor closes.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, systemId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<SelreRoEntity>() {
      @Override
      public SelreRoEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are found by name and throw if either is missing, so a changed schema fails
          // loudly instead of reading the wrong column.
          final int _cursorIndexOfSystemId = CursorUtil.getColumnIndexOrThrow(_cursor, "system_id");
          final int _cursorIndexOfEvChargers = CursorUtil.getColumnIndexOrThrow(_cursor, "ev_chargers");
          final SelreRoEntity _result;
          // Only the first matching row is read. Any further rows for the same id are ignored.
          if (_cursor.moveToFirst()) {
            final long _tmpSystemId;
            _tmpSystemId = _cursor.getLong(_cursorIndexOfSystemId);
            final List<SelreRo> _tmpSelreRoList;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfEvChargers)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfEvChargers);
            }
            _tmpSelreRoList = __selreRoConverter.fromString(_tmp);
            _result = new SelreRoEntity(_tmpSystemId,_tmpSelreRoList);
          } else {
            // An id with no row yields null, not an exception.
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
