/*
 * Tracks firmware update requests in the mseries_update_request table, one row per serialNumber,
 * each with a status string, a site id and a response text. Inserts and updates use statement
 * adapters created once in the constructor, and each runs in its own transaction. Inserts replace
 * any row with the same key. getRequests selects rows by a LIKE pattern on requestStatus and maps
 * every match into a new list. Callers can therefore fetch all requests in one status and write
 * changed copies back through update.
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

import com.dalvaza.installer.model.data.MSeriesFirmwareUpdateRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("unchecked")
public final class MSeriesUpdateRequestDao_Impl implements MSeriesUpdateRequestDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<MSeriesFirmwareUpdateRequest> __insertionAdapterOfMSeriesFirmwareUpdateRequest;

  private final EntityDeletionOrUpdateAdapter<MSeriesFirmwareUpdateRequest> __updateAdapterOfMSeriesFirmwareUpdateRequest;

  public MSeriesUpdateRequestDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMSeriesFirmwareUpdateRequest = new EntityInsertionAdapter<MSeriesFirmwareUpdateRequest>(__db) {
      @Override
      public String createQuery() {
        // Column order fixes the placeholder numbers in bind: 1 serialNumber, 2 requestStatus, 3
        // siteId, 4 response.
        return "INSERT OR REPLACE INTO `mseries_update_request` (`serialNumber`,`requestStatus`,`siteId`,`response`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MSeriesFirmwareUpdateRequest value) {
        if (value.getSerialNumber() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getSerialNumber());
        }
        if (value.getRequestStatus() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getRequestStatus());
        }
        // siteId goes through bindLong with no null branch, unlike the three text columns, each of
        // which binds SQL NULL when its getter returns null.
        stmt.bindLong(3, value.getSiteId());
        if (value.getResponse() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getResponse());
        }
      }
    };
    this.__updateAdapterOfMSeriesFirmwareUpdateRequest = new EntityDeletionOrUpdateAdapter<MSeriesFirmwareUpdateRequest>(__db) {
      @Override
      public String createQuery() {
        // With OR REPLACE, an update that would break a uniqueness constraint deletes the
        // conflicting row instead of failing the statement.
        return "UPDATE OR REPLACE `mseries_update_request` SET `serialNumber` = ?,`requestStatus` = ?,`siteId` = ?,`response` = ? WHERE `serialNumber` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MSeriesFirmwareUpdateRequest value) {
        if (value.getSerialNumber() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getSerialNumber());
        }
        if (value.getRequestStatus() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getRequestStatus());
        }
        stmt.bindLong(3, value.getSiteId());
        if (value.getResponse() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getResponse());
        }
        // Placeholder 5 feeds the WHERE clause with the same serial as placeholder 1, so the key
        // itself never changes. A null serial matches no row, leaving the table untouched.
        if (value.getSerialNumber() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getSerialNumber());
        }
      }
    };
  }

  @Override
  public void insert(final MSeriesFirmwareUpdateRequest data) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The transaction is committed only if insert returns normally; an exception skips
      // setTransactionSuccessful and endTransaction rolls it back.
      __insertionAdapterOfMSeriesFirmwareUpdateRequest.insert(data);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final MSeriesFirmwareUpdateRequest data) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The affected-row count from handle is discarded, so updating a request whose serial is not
      // stored changes nothing and raises no error.
      __updateAdapterOfMSeriesFirmwareUpdateRequest.handle(data);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<MSeriesFirmwareUpdateRequest> getRequests(final String requestStatus) {
    // LIKE treats the argument as a pattern, so % and _ act as wildcards and SQLite compares ASCII
    // letters without case by default. For example "pend%" matches both "PENDING" and
    // "pending_retry", and a null argument matches nothing.
    final String _sql = "SELECT * FROM mseries_update_request WHERE requestStatus LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (requestStatus == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, requestStatus);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfSerialNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "serialNumber");
      final int _cursorIndexOfRequestStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "requestStatus");
      final int _cursorIndexOfSiteId = CursorUtil.getColumnIndexOrThrow(_cursor, "siteId");
      final int _cursorIndexOfResponse = CursorUtil.getColumnIndexOrThrow(_cursor, "response");
      // The list is pre-sized from getCount. When no row matches, an empty list is returned, never
      // null.
      final List<MSeriesFirmwareUpdateRequest> _result = new ArrayList<MSeriesFirmwareUpdateRequest>(_cursor.getCount());
      // moveToNext starts before the first row and visits each row once. The query has no ORDER
      // BY, so the list order is whatever the database yields.
      while(_cursor.moveToNext()) {
        final MSeriesFirmwareUpdateRequest _item;
        final String _tmpSerialNumber;
        if (_cursor.isNull(_cursorIndexOfSerialNumber)) {
          _tmpSerialNumber = null;
        } else {
          _tmpSerialNumber = _cursor.getString(_cursorIndexOfSerialNumber);
        }
        final String _tmpRequestStatus;
        if (_cursor.isNull(_cursorIndexOfRequestStatus)) {
          _tmpRequestStatus = null;
        } else {
          _tmpRequestStatus = _cursor.getString(_cursorIndexOfRequestStatus);
        }
        final long _tmpSiteId;
        _tmpSiteId = _cursor.getLong(_cursorIndexOfSiteId);
        final String _tmpResponse;
        if (_cursor.isNull(_cursorIndexOfResponse)) {
          _tmpResponse = null;
        } else {
          _tmpResponse = _cursor.getString(_cursorIndexOfResponse);
        }
        // The constructor arguments follow the column order: serial, status, site id, response.
        _item = new MSeriesFirmwareUpdateRequest(_tmpSerialNumber,_tmpRequestStatus,_tmpSiteId,_tmpResponse);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * An empty list means this DAO needs no converter supplied from outside, since every column maps
   * to a String or long directly.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
