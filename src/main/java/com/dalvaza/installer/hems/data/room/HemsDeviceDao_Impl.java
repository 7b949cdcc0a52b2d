/*
 * Saves and reads one HemsDeviceEntity row per system id in hems_device_table through a Room
 * database. The device list is stored in a single string column, written and parsed by the same
 * converter instance. The insert is a suspending call inside a transaction, and the delete is a
 * blocking call on a reusable shared statement. There are two read paths, one blocking and one
 * suspending, that map the first matching row the same way and return null when no row matches.
 */
package com.dalvaza.installer.hems.data.room;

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

import com.dalvaza.installer.hems.data.model.HemsDeviceData;
import com.dalvaza.installer.model.local.database.envoySystem.Converters;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

@SuppressWarnings({"unchecked", "deprecation"})
public final class HemsDeviceDao_Impl implements HemsDeviceDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<HemsDeviceEntity> __insertionAdapterOfHemsDeviceEntity;

  // One converter serves the insert binding and both read paths, so each stored string is parsed
  // back by the same code that wrote it.
  private final Converters.HemsDeviceDataConverter __hemsDeviceDataConverter = new Converters.HemsDeviceDataConverter();

  // Shared delete statement: each use must acquire it and then release it so later calls can reuse
  // it.
  private final SharedSQLiteStatement __preparedStmtOfDeleteHemsDevices;

  public HemsDeviceDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfHemsDeviceEntity = new EntityInsertionAdapter<HemsDeviceEntity>(__db) {
      @Override
      public String createQuery() {
        // With OR REPLACE, a row that conflicts with an existing row replaces it instead of making
        // the insert fail.
        return "INSERT OR REPLACE INTO `hems_device_table` (`system_id`,`hems_devices`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, HemsDeviceEntity value) {
        // Parameter 1 is system_id and parameter 2 is hems_devices, matching the column order in
        // the INSERT query.
        statement.bindLong(1, value.getSystemId());
        final String _tmp = __hemsDeviceDataConverter.fromArrayList(value.getHemsDeviceDataList());
        // If the converter returns null, the column is bound as SQL NULL rather than as a string.
        if (_tmp == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, _tmp);
        }
      }
    };
    this.__preparedStmtOfDeleteHemsDevices = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM hems_device_table WHERE system_id = ?";
        return _query;
      }
    };
  }

  @Override
  public Object insertHemsDevices(final HemsDeviceEntity hemsDeviceEntity,
      Continuation<? super Unit> p1) {
    // Passing true runs the callable in a transaction context, and the caller suspends until the
    // row is written.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // If insert throws, setTransactionSuccessful is skipped and the endTransaction call in
        // finally rolls the write back.
        __db.beginTransaction();
        try {
          __insertionAdapterOfHemsDeviceEntity.insert(hemsDeviceEntity);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, p1);
  }

  @Override
  public void deleteHemsDevices(final long systemId) {
    // Fails fast if this blocking method is called from inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteHemsDevices.acquire();
    // Index 1 fills the single ? placeholder in the DELETE query.
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, systemId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Release comes after endTransaction and sits in finally, so the statement goes back for
      // reuse even if the delete throws.
      __preparedStmtOfDeleteHemsDevices.release(_stmt);
    }
  }

  @Override
  public HemsDeviceEntity getHemsDeviceData(final long systemId) {
    final String _sql = "SELECT * FROM hems_device_table WHERE system_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, systemId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Throws if the result has no such column, instead of reading from a wrong index.
      final int _cursorIndexOfSystemId = CursorUtil.getColumnIndexOrThrow(_cursor, "system_id");
      final int _cursorIndexOfHemsDevices = CursorUtil.getColumnIndexOrThrow(_cursor, "hems_devices");
      final HemsDeviceEntity _result;
      // Only the first row is read. If no row matches the system id, the method returns null
      // rather than throwing.
      if (_cursor.moveToFirst()) {
        final long _tmpSystemId;
        _tmpSystemId = _cursor.getLong(_cursorIndexOfSystemId);
        final List<HemsDeviceData> _tmpHemsDeviceDataList;
        final String _tmp;
        // A NULL column reaches the converter's fromString as null, and its result becomes the
        // entity's list as is.
        if (_cursor.isNull(_cursorIndexOfHemsDevices)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfHemsDevices);
        }
        _tmpHemsDeviceDataList = __hemsDeviceDataConverter.fromString(_tmp);
        _result = new HemsDeviceEntity(_tmpSystemId,_tmpHemsDeviceDataList);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the query object released even when mapping throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Object getLocalHemsDeviceData(final long systemId,
      Continuation<? super HemsDeviceEntity> p1) {
    final String _sql = "SELECT * FROM hems_device_table WHERE system_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, systemId);
    // The signal lets Room cancel the running query when the calling coroutine is cancelled.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // Passing false means this read does not run in a transaction; the mapping below is the same
    // as in getHemsDeviceData.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<HemsDeviceEntity>() {
      @Override
      public HemsDeviceEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfSystemId = CursorUtil.getColumnIndexOrThrow(_cursor, "system_id");
          final int _cursorIndexOfHemsDevices = CursorUtil.getColumnIndexOrThrow(_cursor, "hems_devices");
          final HemsDeviceEntity _result;
          if (_cursor.moveToFirst()) {
            final long _tmpSystemId;
            _tmpSystemId = _cursor.getLong(_cursorIndexOfSystemId);
            final List<HemsDeviceData> _tmpHemsDeviceDataList;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfHemsDevices)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfHemsDevices);
            }
            _tmpHemsDeviceDataList = __hemsDeviceDataConverter.fromString(_tmp);
            _result = new HemsDeviceEntity(_tmpSystemId,_tmpHemsDeviceDataList);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          // The query object is released inside call, so this Callable only works for a single
          // run.
          _statement.release();
        }
      }
    }, p1);
  }

  // Returns an empty list; the converter this class uses is created directly in its own field.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
