/*
 * Keeps upgrade request records in the envoy_upgrade_request table through Room. insert and update
 * each run one statement from an adapter built in the constructor, inside their own transaction.
 * getRequests maps every row whose requestStatus matches a pattern into an EnvoyUpgradeRequest.
 * All three calls block the calling thread, and the read closes its cursor and releases its pooled
 * query before returning.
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

import com.dalvaza.installer.model.data.EnvoyUpgradeRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class EnvoyUpgradeRequestDao_Impl implements EnvoyUpgradeRequestDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<EnvoyUpgradeRequest> __insertionAdapterOfEnvoyUpgradeRequest;

  private final EntityDeletionOrUpdateAdapter<EnvoyUpgradeRequest> __updateAdapterOfEnvoyUpgradeRequest;

  public EnvoyUpgradeRequestDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfEnvoyUpgradeRequest = new EntityInsertionAdapter<EnvoyUpgradeRequest>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE lets insert overwrite a row that conflicts on a unique or primary key instead
        // of failing.
        return "INSERT OR REPLACE INTO `envoy_upgrade_request` (`serialNumber`,`requestStatus`,`siteId`,`response`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, EnvoyUpgradeRequest value) {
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
      }
    };
    this.__updateAdapterOfEnvoyUpgradeRequest = new EntityDeletionOrUpdateAdapter<EnvoyUpgradeRequest>(__db) {
      @Override
      public String createQuery() {
        // The WHERE clause reuses the record's own serialNumber, so update rewrites the other
        // columns of the row with that serial and cannot move a row to a new serial; OR REPLACE
        // resolves any key conflict the update creates by dropping the conflicting row.
        return "UPDATE OR REPLACE `envoy_upgrade_request` SET `serialNumber` = ?,`requestStatus` = ?,`siteId` = ?,`response` = ? WHERE `serialNumber` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, EnvoyUpgradeRequest value) {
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
        // Placeholder 5 gets the same value as placeholder 1, for the WHERE clause; a null serial
        // binds NULL there and matches no row.
        if (value.getSerialNumber() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getSerialNumber());
        }
      }
    };
  }

  @Override
  public void insert(final EnvoyUpgradeRequest upgradeRequest) {
    __db.assertNotSuspendingTransaction();
    // If bind or the insert throws, setTransactionSuccessful is skipped and endTransaction rolls
    // the write back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfEnvoyUpgradeRequest.insert(upgradeRequest);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final EnvoyUpgradeRequest upgradeRequest) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns the number of updated rows, which is dropped here; updating a serial that
      // isn't stored changes nothing and raises no error.
      __updateAdapterOfEnvoyUpgradeRequest.handle(upgradeRequest);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<EnvoyUpgradeRequest> getRequests(final String requestStatus) {
    // LIKE makes the status match case-insensitive for ASCII letters and lets % or _ act as
    // wildcards; a null status binds NULL and matches nothing.
    final String _sql = "SELECT * FROM envoy_upgrade_request WHERE requestStatus LIKE ?";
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
      // The list is sized from the row count; with no matching rows the method returns an empty
      // list, not null.
      final List<EnvoyUpgradeRequest> _result = new ArrayList<EnvoyUpgradeRequest>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final EnvoyUpgradeRequest _item;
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
        _item = new EnvoyUpgradeRequest(_tmpSerialNumber,_tmpRequestStatus,_tmpSiteId,_tmpResponse);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Runs even when mapping throws, so the cursor is closed and the pooled query released on
      // every path.
      _cursor.close();
      _statement.release();
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
