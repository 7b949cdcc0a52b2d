/*
 * Manages the grid_connection_type lookup table, with rows that pair a nullable integer type and a
 * nullable string value, through Kotlin suspend functions. Each method hands a Callable to
 * CoroutinesRoom.execute and returns its result, which is either the value or a suspension marker,
 * as Kotlin's Continuation convention requires. The two writes are flagged to run in a
 * transaction, and the read passes a cancellation signal so that cancelling the coroutine can stop
 * the query.
 */
package com.dalvaza.installer.model.local.database;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.dalvaza.installer.model.data.GridConnectionType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

@SuppressWarnings({"unchecked", "deprecation"})
public final class GridConnectionTypeDao_Impl implements GridConnectionTypeDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<GridConnectionType> __insertionAdapterOfGridConnectionType;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllGridConnectionTypes;

  public GridConnectionTypeDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfGridConnectionType = new EntityInsertionAdapter<GridConnectionType>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a key conflict throw; the exception leaves the callable before
        // setTransactionSuccessful, so the whole batch in insertGridConnectionOptions rolls back.
        return "INSERT OR ABORT INTO `grid_connection_type` (`type`,`value`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, GridConnectionType value) {
        // type is a nullable Integer: null binds NULL, otherwise it is bound as a long.
        if (value.getType() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getType());
        }
        if (value.getValue() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getValue());
        }
      }
    };
    // This statement is compiled once and shared, so each acquire must be matched by a release
    // before the statement can be handed out again.
    this.__preparedStmtOfDeleteAllGridConnectionTypes = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM grid_connection_type";
        return _query;
      }
    };
  }

  @Override
  public Object insertGridConnectionOptions(final List<GridConnectionType> gridConnectionOptions,
      Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // Inserts the list row by row inside one transaction; an empty list writes nothing and
          // still commits.
          __insertionAdapterOfGridConnectionType.insert(gridConnectionOptions);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object deleteAllGridConnectionTypes(Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // Acquired before the transaction begins and released in the finally after endTransaction,
        // so the shared statement is returned even when the delete throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllGridConnectionTypes.acquire();
        __db.beginTransaction();
        try {
          // Removes every row; the affected count is not passed back to the caller.
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfDeleteAllGridConnectionTypes.release(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public Object getAllGridConnectionOptions(Continuation<? super List<GridConnectionType>> continuation) {
    final String _sql = "SELECT * FROM grid_connection_type";
    // The query takes no arguments, so it is acquired with zero bind slots before the coroutine
    // runs and released inside the callable once the rows are read.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<GridConnectionType>>() {
      @Override
      public List<GridConnectionType> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
          // With an empty table the result is an empty list, not null.
          final List<GridConnectionType> _result = new ArrayList<GridConnectionType>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final GridConnectionType _item;
            final Integer _tmpType;
            if (_cursor.isNull(_cursorIndexOfType)) {
              _tmpType = null;
            } else {
              _tmpType = _cursor.getInt(_cursorIndexOfType);
            }
            final String _tmpValue;
            if (_cursor.isNull(_cursorIndexOfValue)) {
              _tmpValue = null;
            } else {
              _tmpValue = _cursor.getString(_cursorIndexOfValue);
            }
            _item = new GridConnectionType(_tmpType,_tmpValue);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
