/*
 * Stores and reads one row per system id in the IEEESerialNumbers table, with the list of serial
 * numbers flattened into a single text column by a StringConverter. Writes use two statement
 * adapters built once in the constructor. One inserts and replaces any row with the same key, and
 * the other updates the row matching systemId. Each write runs in its own transaction. Reads build
 * a query on every call, map the first matching row back into an IEEESerialNumbers, and return
 * null when nothing matches.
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

import com.dalvaza.installer.model.data.IEEESerialNumbers;
import com.dalvaza.installer.model.local.database.envoySystem.Converters;

import java.util.Collections;
import java.util.List;

@SuppressWarnings("unchecked")
public final class IEEESerialNumbersDao_Impl implements IEEESerialNumbersDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<IEEESerialNumbers> __insertionAdapterOfIEEESerialNumbers;

  private final EntityDeletionOrUpdateAdapter<IEEESerialNumbers> __updateAdapterOfIEEESerialNumbers;

  /**
   * A single converter instance serves both adapters and getSerialNumbers, so the text written by
   * fromArrayList on insert and update is the text later handed to fromString on read.
   */
  private final Converters.StringConverter __stringConverter = new Converters.StringConverter();

  public IEEESerialNumbersDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfIEEESerialNumbers = new EntityInsertionAdapter<IEEESerialNumbers>(__db) {
      @Override
      public String createQuery() {
        // When a row with the same key already exists, INSERT OR REPLACE deletes it and writes the
        // new values instead of raising a constraint error.
        return "INSERT OR REPLACE INTO `IEEESerialNumbers` (`systemId`,`serialNumbers`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, IEEESerialNumbers value) {
        stmt.bindLong(1, value.getSystemId());
        // Placeholders are 1-based. bindString does not accept null, so a null result from the
        // converter is bound as SQL NULL explicitly.
        final String _tmp = __stringConverter.fromArrayList(value.getSerialNumbers());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp);
        }
      }
    };
    this.__updateAdapterOfIEEESerialNumbers = new EntityDeletionOrUpdateAdapter<IEEESerialNumbers>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR REPLACE `IEEESerialNumbers` SET `systemId` = ?,`serialNumbers` = ? WHERE `systemId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, IEEESerialNumbers value) {
        stmt.bindLong(1, value.getSystemId());
        final String _tmp = __stringConverter.fromArrayList(value.getSerialNumbers());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp);
        }
        // The third placeholder feeds the WHERE clause with the object's own systemId, so the
        // stored row with that id is the one rewritten.
        stmt.bindLong(3, value.getSystemId());
      }
    };
  }

  @Override
  public void addSerialNumbers(final IEEESerialNumbers serialNumbers) {
    // The transaction is marked successful only after insert returns; if insert throws,
    // endTransaction in the finally block rolls the write back.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfIEEESerialNumbers.insert(serialNumbers);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public IEEESerialNumbers getSerialNumbers(final long systemId) {
    final String _sql = "SELECT * FROM IEEESerialNumbers WHERE systemId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, systemId);
    __db.assertNotSuspendingTransaction();
    // Both the cursor and the pooled statement taken from acquire are released in the finally
    // block, even when a column lookup throws.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfSystemId = CursorUtil.getColumnIndexOrThrow(_cursor, "systemId");
      final int _cursorIndexOfSerialNumbers = CursorUtil.getColumnIndexOrThrow(_cursor, "serialNumbers");
      final IEEESerialNumbers _result;
      // Only the first row is read, and a systemId with no stored row yields null rather than an
      // exception.
      if(_cursor.moveToFirst()) {
        final long _tmpSystemId;
        _tmpSystemId = _cursor.getLong(_cursorIndexOfSystemId);
        final List<String> _tmpSerialNumbers;
        final String _tmp;
        // A NULL column reaches fromString as null, so what the caller gets back for the list in
        // that case is decided by the converter.
        if (_cursor.isNull(_cursorIndexOfSerialNumbers)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfSerialNumbers);
        }
        _tmpSerialNumbers = __stringConverter.fromString(_tmp);
        _result = new IEEESerialNumbers(_tmpSystemId,_tmpSerialNumbers);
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
  public void updateSerialNumbers(final IEEESerialNumbers serialNumbers) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The affected-row count from handle is discarded, so updating a systemId that has no stored
      // row changes nothing and raises no error.
      __updateAdapterOfIEEESerialNumbers.handle(serialNumbers);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * An empty list means no converter has to be supplied from outside; the StringConverter is
   * created directly in the field above.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
