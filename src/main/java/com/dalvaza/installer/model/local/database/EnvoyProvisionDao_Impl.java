/*
 * Stores and reads provisioning records in the envoy_provision SQLite table through Room. Writes
 * go through two adapters built once in the constructor: one upserts a whole record, the other
 * deletes by serialNumber, and each write runs in its own transaction on the shared database.
 * Reads bind their arguments into a pooled RoomSQLiteQuery, map each cursor row back into an
 * EnvoyProvisionDetail, then close the cursor and release the query. The updated date passes
 * through DateConverter as a string, and the provisioned flag is stored as 1, 0 or NULL.
 */
package com.dalvaza.installer.model.local.database;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.dalvaza.installer.model.data.envoy.EnvoyProvisionDetail;
import com.dalvaza.installer.model.local.database.envoySystem.Converters;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class EnvoyProvisionDao_Impl implements EnvoyProvisionDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<EnvoyProvisionDetail> __insertionAdapterOfEnvoyProvisionDetail;

  private final EntityDeletionOrUpdateAdapter<EnvoyProvisionDetail> __deletionAdapterOfEnvoyProvisionDetail;

  private final Converters.DateConverter __dateConverter = new Converters.DateConverter();

  // Builds both adapters once against the given database; every later call to insert or
  // deleteProvisionData reuses them.
  public EnvoyProvisionDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfEnvoyProvisionDetail = new EntityInsertionAdapter<EnvoyProvisionDetail>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means a new row that collides with an existing one on a unique or primary key
        // replaces it, so insert also serves as an update.
        return "INSERT OR REPLACE INTO `envoy_provision` (`serialNumber`,`siteId`,`provisionData`,`updated`,`areAllDevicesProvisioned`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, EnvoyProvisionDetail value) {
        if (value.getSerialNumber() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getSerialNumber());
        }
        stmt.bindLong(2, value.getSiteId());
        if (value.getProvisionData() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getProvisionData());
        }
        // The date becomes the string form DateConverter produces; a null result stores NULL.
        final String _tmp = __dateConverter.dateToTimestamp(value.getUpdated());
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp);
        }
        // The Boolean maps to 1 for true, 0 for false and NULL when unset, so an unset flag stays
        // distinct from false after a round trip.
        final Integer _tmp_1;
        if (value.getAreAllDevicesProvisioned() == null) {
          _tmp_1 = null;
        } else {
          _tmp_1 = value.getAreAllDevicesProvisioned() ? 1 : 0;
        }
        if (_tmp_1 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, _tmp_1);
        }
      }
    };
    this.__deletionAdapterOfEnvoyProvisionDetail = new EntityDeletionOrUpdateAdapter<EnvoyProvisionDetail>(__db) {
      @Override
      public String createQuery() {
        // Matches on serialNumber only; the other fields of the passed record play no part.
        return "DELETE FROM `envoy_provision` WHERE `serialNumber` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, EnvoyProvisionDetail value) {
        // A null serialNumber binds NULL, and because NULL never equals anything in SQL, that
        // delete removes no rows.
        if (value.getSerialNumber() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getSerialNumber());
        }
      }
    };
  }

  @Override
  public void insert(final EnvoyProvisionDetail provisionDetail) {
    __db.assertNotSuspendingTransaction();
    // If bind or the insert throws, setTransactionSuccessful is skipped and endTransaction rolls
    // the write back, so nothing partial is stored.
    __db.beginTransaction();
    try {
      __insertionAdapterOfEnvoyProvisionDetail.insert(provisionDetail);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteProvisionData(final EnvoyProvisionDetail provisionDetail) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle runs the DELETE for this record and returns the affected row count, which is
      // discarded here.
      __deletionAdapterOfEnvoyProvisionDetail.handle(provisionDetail);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public EnvoyProvisionDetail getProvisionDetails(final String serialNumber) {
    // LIKE rather than =: in SQLite this compares ASCII letters case-insensitively and treats %
    // and _ in the argument as wildcards, so an argument of ab% would match every serial starting
    // with ab.
    final String _sql = "SELECT * FROM envoy_provision WHERE serialNumber LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (serialNumber == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, serialNumber);
    }
    __db.assertNotSuspendingTransaction();
    // Runs the query directly, outside a transaction and with no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before reading; a missing column throws
      // instead of yielding -1.
      final int _cursorIndexOfSerialNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "serialNumber");
      final int _cursorIndexOfSiteId = CursorUtil.getColumnIndexOrThrow(_cursor, "siteId");
      final int _cursorIndexOfProvisionData = CursorUtil.getColumnIndexOrThrow(_cursor, "provisionData");
      final int _cursorIndexOfUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "updated");
      final int _cursorIndexOfAreAllDevicesProvisioned = CursorUtil.getColumnIndexOrThrow(_cursor, "areAllDevicesProvisioned");
      final EnvoyProvisionDetail _result;
      // Only the first row is read; if LIKE matched several serials the rest are ignored, and with
      // no match the method returns null.
      if(_cursor.moveToFirst()) {
        final String _tmpSerialNumber;
        if (_cursor.isNull(_cursorIndexOfSerialNumber)) {
          _tmpSerialNumber = null;
        } else {
          _tmpSerialNumber = _cursor.getString(_cursorIndexOfSerialNumber);
        }
        final long _tmpSiteId;
        _tmpSiteId = _cursor.getLong(_cursorIndexOfSiteId);
        final String _tmpProvisionData;
        if (_cursor.isNull(_cursorIndexOfProvisionData)) {
          _tmpProvisionData = null;
        } else {
          _tmpProvisionData = _cursor.getString(_cursorIndexOfProvisionData);
        }
        final Date _tmpUpdated;
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfUpdated)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfUpdated);
        }
        // The stored string goes back through the same converter used on write, so a NULL column
        // reaches fromTimestamp as null.
        _tmpUpdated = __dateConverter.fromTimestamp(_tmp);
        final Boolean _tmpAreAllDevicesProvisioned;
        final Integer _tmp_1;
        if (_cursor.isNull(_cursorIndexOfAreAllDevicesProvisioned)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfAreAllDevicesProvisioned);
        }
        // Any non-zero integer reads back as true, not just 1; NULL stays null.
        _tmpAreAllDevicesProvisioned = _tmp_1 == null ? null : _tmp_1 != 0;
        _result = new EnvoyProvisionDetail(_tmpSerialNumber,_tmpSiteId,_tmpProvisionData,_tmpUpdated,_tmpAreAllDevicesProvisioned);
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
  public List<EnvoyProvisionDetail> getProvisionsDetails(final List<String> serialNumber) {
    // The IN list is built at call time because its length depends on the input; for example,
    // three serials produce IN (?,?,?), bound to arguments 1 to 3 in list order.
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM envoy_provision WHERE serialNumber IN (");
    // A null list throws NullPointerException here, before any query runs.
    final int _inputSize = serialNumber.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : serialNumber) {
      // A null element binds NULL, which an IN test never matches, so it adds no rows.
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfSerialNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "serialNumber");
      final int _cursorIndexOfSiteId = CursorUtil.getColumnIndexOrThrow(_cursor, "siteId");
      final int _cursorIndexOfProvisionData = CursorUtil.getColumnIndexOrThrow(_cursor, "provisionData");
      final int _cursorIndexOfUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "updated");
      final int _cursorIndexOfAreAllDevicesProvisioned = CursorUtil.getColumnIndexOrThrow(_cursor, "areAllDevicesProvisioned");
      final List<EnvoyProvisionDetail> _result = new ArrayList<EnvoyProvisionDetail>(_cursor.getCount());
      // Rows come back in SQLite's order, not input order; a serial with no row is simply absent,
      // and a serial repeated in the input still yields its row once.
      while(_cursor.moveToNext()) {
        final EnvoyProvisionDetail _item_1;
        final String _tmpSerialNumber;
        if (_cursor.isNull(_cursorIndexOfSerialNumber)) {
          _tmpSerialNumber = null;
        } else {
          _tmpSerialNumber = _cursor.getString(_cursorIndexOfSerialNumber);
        }
        final long _tmpSiteId;
        _tmpSiteId = _cursor.getLong(_cursorIndexOfSiteId);
        final String _tmpProvisionData;
        if (_cursor.isNull(_cursorIndexOfProvisionData)) {
          _tmpProvisionData = null;
        } else {
          _tmpProvisionData = _cursor.getString(_cursorIndexOfProvisionData);
        }
        final Date _tmpUpdated;
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfUpdated)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfUpdated);
        }
        _tmpUpdated = __dateConverter.fromTimestamp(_tmp);
        final Boolean _tmpAreAllDevicesProvisioned;
        final Integer _tmp_1;
        if (_cursor.isNull(_cursorIndexOfAreAllDevicesProvisioned)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfAreAllDevicesProvisioned);
        }
        _tmpAreAllDevicesProvisioned = _tmp_1 == null ? null : _tmp_1 != 0;
        _item_1 = new EnvoyProvisionDetail(_tmpSerialNumber,_tmpSiteId,_tmpProvisionData,_tmpUpdated,_tmpAreAllDevicesProvisioned);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Reports no converters that must be supplied from outside; DateConverter is created directly in
  // the field above.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
