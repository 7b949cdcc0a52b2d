/*
 * Persists per-meter flags in the localMeterStatus table, keyed by serialNumber, holding two
 * booleans stored as 0 or 1 integers. insertStatus and updateStatus each run one prepared
 * statement from adapters made in the constructor, inside their own transaction.
 * getLocalMeterStatus builds a query per call and rebuilds a LocalMeterStatusObject from the first
 * matching row, or returns null. Insert replaces an existing row with the same key. Update instead
 * uses OR ABORT, so a constraint conflict throws and the transaction is rolled back rather than
 * overwriting another row.
 */
package com.dalvaza.installer.model.local.database;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.dalvaza.installer.core.data.envoy.LocalMeterStatusObject;

import java.util.Collections;
import java.util.List;

@SuppressWarnings("unchecked")
public final class LocalMeterStatusDao_Impl implements LocalMeterStatusDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<LocalMeterStatusObject> __insertionAdapterOfLocalMeterStatusObject;

  private final EntityDeletionOrUpdateAdapter<LocalMeterStatusObject> __updateAdapterOfLocalMeterStatusObject;

  public LocalMeterStatusDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfLocalMeterStatusObject = new EntityInsertionAdapter<LocalMeterStatusObject>(__db) {
      @Override
      public String createQuery() {
        // Column order fixes the placeholder numbers in bind: 1 serialNumber, 2 dorveRaDisable, 3
        // consumptionMeterDisable.
        return "INSERT OR REPLACE INTO `localMeterStatus` (`serialNumber`,`dorveRaDisable`,`consumptionMeterDisable`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LocalMeterStatusObject value) {
        if (value.getSerialNumber() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getSerialNumber());
        }
        final int _tmp;
        // SQLite has no boolean column type, so each flag is written as 1 for true and 0 for
        // false; getLocalMeterStatus reverses this with a != 0 test.
        _tmp = value.getDorveRaDisable() ? 1 : 0;
        stmt.bindLong(2, _tmp);
        final int _tmp_1;
        _tmp_1 = value.getConsumptionMeterDisable() ? 1 : 0;
        stmt.bindLong(3, _tmp_1);
      }
    };
    this.__updateAdapterOfLocalMeterStatusObject = new EntityDeletionOrUpdateAdapter<LocalMeterStatusObject>(__db) {
      @Override
      public String createQuery() {
        // With OR ABORT a constraint violation throws out of handle, which skips
        // setTransactionSuccessful so endTransaction rolls the change back.
        return "UPDATE OR ABORT `localMeterStatus` SET `serialNumber` = ?,`dorveRaDisable` = ?,`consumptionMeterDisable` = ? WHERE `serialNumber` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LocalMeterStatusObject value) {
        if (value.getSerialNumber() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getSerialNumber());
        }
        final int _tmp;
        _tmp = value.getDorveRaDisable() ? 1 : 0;
        stmt.bindLong(2, _tmp);
        final int _tmp_1;
        _tmp_1 = value.getConsumptionMeterDisable() ? 1 : 0;
        stmt.bindLong(3, _tmp_1);
        // Placeholder 4 feeds the WHERE clause with the same serial as placeholder 1, so an update
        // never moves a row to another key. A null serial compares against NULL, which matches no
        // row in SQL, so nothing is updated.
        if (value.getSerialNumber() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getSerialNumber());
        }
      }
    };
  }

  @Override
  public void insertStatus(final LocalMeterStatusObject meterStatus) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfLocalMeterStatusObject.insert(meterStatus);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateStatus(final LocalMeterStatusObject meterStatus) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The affected-row count from handle is discarded, so updating a serial that is not stored
      // changes nothing and reports no error.
      __updateAdapterOfLocalMeterStatusObject.handle(meterStatus);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public LocalMeterStatusObject getLocalMeterStatus(final String serialNumber) {
    final String _sql = "SELECT * FROM localMeterStatus WHERE serialNumber = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null argument binds NULL, and "= NULL" is never true in SQL, so a null serial always leads
    // to a null result.
    if (serialNumber == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, serialNumber);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfSerialNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "serialNumber");
      final int _cursorIndexOfDorveRaDisable = CursorUtil.getColumnIndexOrThrow(_cursor, "dorveRaDisable");
      final int _cursorIndexOfConsumptionMeterDisable = CursorUtil.getColumnIndexOrThrow(_cursor, "consumptionMeterDisable");
      final LocalMeterStatusObject _result;
      // Only the first row is read; if no row matches the serial, null is returned instead of an
      // object with default flags.
      if(_cursor.moveToFirst()) {
        final String _tmpSerialNumber;
        if (_cursor.isNull(_cursorIndexOfSerialNumber)) {
          _tmpSerialNumber = null;
        } else {
          _tmpSerialNumber = _cursor.getString(_cursorIndexOfSerialNumber);
        }
        final boolean _tmpDorveRaDisable;
        final int _tmp;
        // Any nonzero stored integer reads as true, for example 2 becomes true and only 0 becomes
        // false.
        _tmp = _cursor.getInt(_cursorIndexOfDorveRaDisable);
        _tmpDorveRaDisable = _tmp != 0;
        final boolean _tmpConsumptionMeterDisable;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfConsumptionMeterDisable);
        _tmpConsumptionMeterDisable = _tmp_1 != 0;
        _result = new LocalMeterStatusObject(_tmpSerialNumber,_tmpDorveRaDisable,_tmpConsumptionMeterDisable);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * An empty list means this DAO needs no converter supplied from outside, since both booleans are
   * mapped inline.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
