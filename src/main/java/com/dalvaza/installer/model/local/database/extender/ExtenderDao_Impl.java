/*
 * Stores and reads rows of the `extender` table as ExtenderLocalData objects through Room. The
 * constructor builds three statement adapters on the RoomDatabase held in __db: insert-or-replace,
 * delete by serialNumber, and update-or-replace by serialNumber. Each write method, blocking or
 * suspending, wraps one adapter call in its own transaction. Each read method binds its arguments
 * into a pooled RoomSQLiteQuery, maps every cursor row field by field into a new
 * ExtenderLocalData, and then closes the cursor and releases the query in a finally block. The
 * suspending variants pass the same work to CoroutinesRoom.execute and return its result to the
 * coroutine machinery.
 */
package com.dalvaza.installer.model.local.database.extender;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Implements ExtenderDao against a single RoomDatabase; beyond its final fields, the database and
 * the three adapters, an instance keeps no state between calls.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ExtenderDao_Impl implements ExtenderDao {
  // Database that every statement and transaction here runs on; the three adapters are bound to
  // this same instance in the constructor.
  private final RoomDatabase __db;

  // Writes all twelve columns with INSERT OR REPLACE, so inserting an entity whose key collides
  // with an existing row replaces that row instead of failing.
  private final EntityInsertionAdapter<ExtenderLocalData> __insertionAdapterOfExtenderLocalData;

  // Deletes by serialNumber alone; every other field of the passed entity is ignored.
  private final EntityDeletionOrUpdateAdapter<ExtenderLocalData> __deletionAdapterOfExtenderLocalData;

  // Rewrites all twelve columns of the row whose serialNumber equals the entity's own
  // serialNumber.
  private final EntityDeletionOrUpdateAdapter<ExtenderLocalData> __updateAdapterOfExtenderLocalData;

  // Only builds the adapters; each adapter prepares its statement when it is first used, not here.
  public ExtenderDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfExtenderLocalData = new EntityInsertionAdapter<ExtenderLocalData>(__db) {
      @Override
      public String createQuery() {
        // The column order here fixes the placeholder numbers used in bind below: position 1 is
        // serialNumber and position 12 is deletedOfflineFrom. Reordering one side without the
        // other would store values in the wrong columns.
        return "INSERT OR REPLACE INTO `extender` (`serialNumber`,`sysId`,`reportingEnvoy`,`partNumber`,`lastReport`,`created`,`firmwareVersion`,`hardwareAssemblyNumber`,`status`,`createdOffline`,`updatedOffline`,`deletedOfflineFrom`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ExtenderLocalData value) {
        if (value.getSerialNumber() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getSerialNumber());
        }
        // sysId is bound with no null branch, so it is always written as an integer.
        stmt.bindLong(2, value.getSysId());
        if (value.getReportingEnvoy() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getReportingEnvoy());
        }
        if (value.getPartNumber() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getPartNumber());
        }
        if (value.getLastReport() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getLastReport());
        }
        if (value.getCreated() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getCreated());
        }
        if (value.getFirmwareVersion() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getFirmwareVersion());
        }
        if (value.getHardwareAssemblyNumber() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getHardwareAssemblyNumber());
        }
        if (value.getStatus() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getStatus());
        }
        final int _tmp;
        // Booleans are stored as the integers 1 or 0; the readers below turn any nonzero value
        // back into true.
        _tmp = value.getCreatedOffline() ? 1 : 0;
        stmt.bindLong(10, _tmp);
        final int _tmp_1;
        _tmp_1 = value.getUpdatedOffline() ? 1 : 0;
        stmt.bindLong(11, _tmp_1);
        // deletedOfflineFrom is a nullable number: null stays SQL NULL, which the `IS ?` and `= ?`
        // filters in the read queries treat differently.
        if (value.getDeletedOfflineFrom() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindLong(12, value.getDeletedOfflineFrom());
        }
      }
    };
    this.__deletionAdapterOfExtenderLocalData = new EntityDeletionOrUpdateAdapter<ExtenderLocalData>(__db) {
      @Override
      public String createQuery() {
        // A serialNumber that matches no row deletes nothing and raises no error.
        return "DELETE FROM `extender` WHERE `serialNumber` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ExtenderLocalData value) {
        // A null serialNumber binds NULL, and `= NULL` is never true in SQL, so such an entity
        // deletes no row.
        if (value.getSerialNumber() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getSerialNumber());
        }
      }
    };
    this.__updateAdapterOfExtenderLocalData = new EntityDeletionOrUpdateAdapter<ExtenderLocalData>(__db) {
      @Override
      public String createQuery() {
        // The thirteenth placeholder is the WHERE key. With OR REPLACE, if the new values conflict
        // with a uniqueness constraint, the conflicting row is removed instead of the update being
        // aborted.
        return "UPDATE OR REPLACE `extender` SET `serialNumber` = ?,`sysId` = ?,`reportingEnvoy` = ?,`partNumber` = ?,`lastReport` = ?,`created` = ?,`firmwareVersion` = ?,`hardwareAssemblyNumber` = ?,`status` = ?,`createdOffline` = ?,`updatedOffline` = ?,`deletedOfflineFrom` = ? WHERE `serialNumber` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ExtenderLocalData value) {
        if (value.getSerialNumber() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getSerialNumber());
        }
        stmt.bindLong(2, value.getSysId());
        if (value.getReportingEnvoy() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getReportingEnvoy());
        }
        if (value.getPartNumber() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getPartNumber());
        }
        if (value.getLastReport() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getLastReport());
        }
        if (value.getCreated() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getCreated());
        }
        if (value.getFirmwareVersion() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getFirmwareVersion());
        }
        if (value.getHardwareAssemblyNumber() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getHardwareAssemblyNumber());
        }
        if (value.getStatus() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getStatus());
        }
        final int _tmp;
        _tmp = value.getCreatedOffline() ? 1 : 0;
        stmt.bindLong(10, _tmp);
        final int _tmp_1;
        _tmp_1 = value.getUpdatedOffline() ? 1 : 0;
        stmt.bindLong(11, _tmp_1);
        if (value.getDeletedOfflineFrom() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindLong(12, value.getDeletedOfflineFrom());
        }
        // serialNumber is bound again as the WHERE key, with the same value that position 1 sets.
        // The statement therefore cannot move a row to a new serialNumber, and a null serialNumber
        // matches no row.
        if (value.getSerialNumber() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getSerialNumber());
        }
      }
    };
  }

  // Runs the insert inside its own transaction. setTransactionSuccessful is reached only if the
  // adapter returns, so if the adapter throws, endTransaction rolls the write back.
  @Override
  public void insert(final ExtenderLocalData extenderData) {
    // Rejects a blocking call made from a coroutine context inherited from a suspending Room
    // transaction, because such a call would not run on that transaction's connection.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfExtenderLocalData.insert(extenderData);
      // Must follow the write and precede endTransaction; without it, endTransaction discards the
      // insert.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Uses the same transaction pattern as insert. The count of deleted rows that handle returns is
  // dropped, so a caller cannot tell whether a row existed.
  @Override
  public void deleteExtender(final ExtenderLocalData extenderData) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfExtenderLocalData.handle(extenderData);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Updates the row keyed by the entity's serialNumber; if no row matches, nothing changes and no
  // error is raised.
  @Override
  public void updateExtender(final ExtenderLocalData extenderData) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfExtenderLocalData.handle(extenderData);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Returns every row with the given sysId whatever its offline flags, or an empty list when none
  // match; the query runs on the calling thread.
  @Override
  public List<ExtenderLocalData> fetchAllExtendersById(final long sysId) {
    final String _sql = "SELECT * FROM extender where sysId = ?";
    // acquire takes a statement from Room's shared pool, sized for one argument; the finally below
    // must release it so the pool can reuse it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, sysId);
    __db.assertNotSuspendingTransaction();
    // false returns the cursor as is, without first copying it into memory; null leaves the query
    // with no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the loop, so the column order produced
      // by SELECT * does not matter; a missing column throws here.
      final int _cursorIndexOfSerialNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "serialNumber");
      final int _cursorIndexOfSysId = CursorUtil.getColumnIndexOrThrow(_cursor, "sysId");
      final int _cursorIndexOfReportingEnvoy = CursorUtil.getColumnIndexOrThrow(_cursor, "reportingEnvoy");
      final int _cursorIndexOfPartNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "partNumber");
      final int _cursorIndexOfLastReport = CursorUtil.getColumnIndexOrThrow(_cursor, "lastReport");
      final int _cursorIndexOfCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "created");
      final int _cursorIndexOfFirmwareVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "firmwareVersion");
      final int _cursorIndexOfHardwareAssemblyNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "hardwareAssemblyNumber");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfCreatedOffline = CursorUtil.getColumnIndexOrThrow(_cursor, "createdOffline");
      final int _cursorIndexOfUpdatedOffline = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedOffline");
      final int _cursorIndexOfDeletedOfflineFrom = CursorUtil.getColumnIndexOrThrow(_cursor, "deletedOfflineFrom");
      // The list is sized from the row count; zero rows yield an empty list, never null.
      final List<ExtenderLocalData> _result = new ArrayList<ExtenderLocalData>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ExtenderLocalData _item;
        // Each row gets a fresh entity filled through its setters, so no instance is shared
        // between rows.
        _item = new ExtenderLocalData();
        final String _tmpSerialNumber;
        // Each nullable column is checked with isNull before it is read, so a SQL NULL becomes
        // Java null.
        if (_cursor.isNull(_cursorIndexOfSerialNumber)) {
          _tmpSerialNumber = null;
        } else {
          _tmpSerialNumber = _cursor.getString(_cursorIndexOfSerialNumber);
        }
        _item.setSerialNumber(_tmpSerialNumber);
        _item.setSysId(_cursor.getLong(_cursorIndexOfSysId));
        final String _tmpReportingEnvoy;
        if (_cursor.isNull(_cursorIndexOfReportingEnvoy)) {
          _tmpReportingEnvoy = null;
        } else {
          _tmpReportingEnvoy = _cursor.getString(_cursorIndexOfReportingEnvoy);
        }
        _item.setReportingEnvoy(_tmpReportingEnvoy);
        final String _tmpPartNumber;
        if (_cursor.isNull(_cursorIndexOfPartNumber)) {
          _tmpPartNumber = null;
        } else {
          _tmpPartNumber = _cursor.getString(_cursorIndexOfPartNumber);
        }
        _item.setPartNumber(_tmpPartNumber);
        final String _tmpLastReport;
        if (_cursor.isNull(_cursorIndexOfLastReport)) {
          _tmpLastReport = null;
        } else {
          _tmpLastReport = _cursor.getString(_cursorIndexOfLastReport);
        }
        _item.setLastReport(_tmpLastReport);
        final String _tmpCreated;
        if (_cursor.isNull(_cursorIndexOfCreated)) {
          _tmpCreated = null;
        } else {
          _tmpCreated = _cursor.getString(_cursorIndexOfCreated);
        }
        _item.setCreated(_tmpCreated);
        final String _tmpFirmwareVersion;
        if (_cursor.isNull(_cursorIndexOfFirmwareVersion)) {
          _tmpFirmwareVersion = null;
        } else {
          _tmpFirmwareVersion = _cursor.getString(_cursorIndexOfFirmwareVersion);
        }
        _item.setFirmwareVersion(_tmpFirmwareVersion);
        final String _tmpHardwareAssemblyNumber;
        if (_cursor.isNull(_cursorIndexOfHardwareAssemblyNumber)) {
          _tmpHardwareAssemblyNumber = null;
        } else {
          _tmpHardwareAssemblyNumber = _cursor.getString(_cursorIndexOfHardwareAssemblyNumber);
        }
        _item.setHardwareAssemblyNumber(_tmpHardwareAssemblyNumber);
        final String _tmpStatus;
        if (_cursor.isNull(_cursorIndexOfStatus)) {
          _tmpStatus = null;
        } else {
          _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
        }
        _item.setStatus(_tmpStatus);
        final boolean _tmpCreatedOffline;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfCreatedOffline);
        // Any nonzero stored value reads back as true (1 or 2 both give true), and 0 reads back as
        // false.
        _tmpCreatedOffline = _tmp != 0;
        _item.setCreatedOffline(_tmpCreatedOffline);
        final boolean _tmpUpdatedOffline;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfUpdatedOffline);
        _tmpUpdatedOffline = _tmp_1 != 0;
        _item.setUpdatedOffline(_tmpUpdatedOffline);
        final Long _tmpDeletedOfflineFrom;
        // Kept as a boxed Long, so a NULL column stays null instead of becoming 0.
        if (_cursor.isNull(_cursorIndexOfDeletedOfflineFrom)) {
          _tmpDeletedOfflineFrom = null;
        } else {
          _tmpDeletedOfflineFrom = _cursor.getLong(_cursorIndexOfDeletedOfflineFrom);
        }
        _item.setDeletedOfflineFrom(_tmpDeletedOfflineFrom);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the pooled query is released, both on a normal return and when
      // an exception is thrown.
      _cursor.close();
      _statement.release();
    }
  }

  // Filters by sysId and by deletedOfflineFrom using SQL IS, which, unlike =, treats two NULLs as
  // equal. Passing null returns rows whose deletedOfflineFrom is NULL; passing 5 returns rows
  // whose deletedOfflineFrom is 5. The status argument is compared with deletedOfflineFrom, not
  // with the status column.
  @Override
  public List<ExtenderLocalData> fetchExtendersById(final long sysId, final Long status) {
    final String _sql = "SELECT * FROM extender where sysId = ?  AND deletedOfflineFrom IS ?";
    // Two placeholders: sysId first, then the value compared with deletedOfflineFrom.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, sysId);
    _argIndex = 2;
    // A null argument is bound as SQL NULL, and the IS comparison then selects rows that have no
    // deletedOfflineFrom.
    if (status == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, status);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfSerialNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "serialNumber");
      final int _cursorIndexOfSysId = CursorUtil.getColumnIndexOrThrow(_cursor, "sysId");
      final int _cursorIndexOfReportingEnvoy = CursorUtil.getColumnIndexOrThrow(_cursor, "reportingEnvoy");
      final int _cursorIndexOfPartNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "partNumber");
      final int _cursorIndexOfLastReport = CursorUtil.getColumnIndexOrThrow(_cursor, "lastReport");
      final int _cursorIndexOfCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "created");
      final int _cursorIndexOfFirmwareVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "firmwareVersion");
      final int _cursorIndexOfHardwareAssemblyNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "hardwareAssemblyNumber");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfCreatedOffline = CursorUtil.getColumnIndexOrThrow(_cursor, "createdOffline");
      final int _cursorIndexOfUpdatedOffline = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedOffline");
      final int _cursorIndexOfDeletedOfflineFrom = CursorUtil.getColumnIndexOrThrow(_cursor, "deletedOfflineFrom");
      final List<ExtenderLocalData> _result = new ArrayList<ExtenderLocalData>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ExtenderLocalData _item;
        _item = new ExtenderLocalData();
        final String _tmpSerialNumber;
        if (_cursor.isNull(_cursorIndexOfSerialNumber)) {
          _tmpSerialNumber = null;
        } else {
          _tmpSerialNumber = _cursor.getString(_cursorIndexOfSerialNumber);
        }
        _item.setSerialNumber(_tmpSerialNumber);
        _item.setSysId(_cursor.getLong(_cursorIndexOfSysId));
        final String _tmpReportingEnvoy;
        if (_cursor.isNull(_cursorIndexOfReportingEnvoy)) {
          _tmpReportingEnvoy = null;
        } else {
          _tmpReportingEnvoy = _cursor.getString(_cursorIndexOfReportingEnvoy);
        }
        _item.setReportingEnvoy(_tmpReportingEnvoy);
        final String _tmpPartNumber;
        if (_cursor.isNull(_cursorIndexOfPartNumber)) {
          _tmpPartNumber = null;
        } else {
          _tmpPartNumber = _cursor.getString(_cursorIndexOfPartNumber);
        }
        _item.setPartNumber(_tmpPartNumber);
        final String _tmpLastReport;
        if (_cursor.isNull(_cursorIndexOfLastReport)) {
          _tmpLastReport = null;
        } else {
          _tmpLastReport = _cursor.getString(_cursorIndexOfLastReport);
        }
        _item.setLastReport(_tmpLastReport);
        final String _tmpCreated;
        if (_cursor.isNull(_cursorIndexOfCreated)) {
          _tmpCreated = null;
        } else {
          _tmpCreated = _cursor.getString(_cursorIndexOfCreated);
        }
        _item.setCreated(_tmpCreated);
        final String _tmpFirmwareVersion;
        if (_cursor.isNull(_cursorIndexOfFirmwareVersion)) {
          _tmpFirmwareVersion = null;
        } else {
          _tmpFirmwareVersion = _cursor.getString(_cursorIndexOfFirmwareVersion);
        }
        _item.setFirmwareVersion(_tmpFirmwareVersion);
        final String _tmpHardwareAssemblyNumber;
        if (_cursor.isNull(_cursorIndexOfHardwareAssemblyNumber)) {
          _tmpHardwareAssemblyNumber = null;
        } else {
          _tmpHardwareAssemblyNumber = _cursor.getString(_cursorIndexOfHardwareAssemblyNumber);
        }
        _item.setHardwareAssemblyNumber(_tmpHardwareAssemblyNumber);
        final String _tmpStatus;
        if (_cursor.isNull(_cursorIndexOfStatus)) {
          _tmpStatus = null;
        } else {
          _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
        }
        _item.setStatus(_tmpStatus);
        final boolean _tmpCreatedOffline;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfCreatedOffline);
        _tmpCreatedOffline = _tmp != 0;
        _item.setCreatedOffline(_tmpCreatedOffline);
        final boolean _tmpUpdatedOffline;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfUpdatedOffline);
        _tmpUpdatedOffline = _tmp_1 != 0;
        _item.setUpdatedOffline(_tmpUpdatedOffline);
        final Long _tmpDeletedOfflineFrom;
        if (_cursor.isNull(_cursorIndexOfDeletedOfflineFrom)) {
          _tmpDeletedOfflineFrom = null;
        } else {
          _tmpDeletedOfflineFrom = _cursor.getLong(_cursorIndexOfDeletedOfflineFrom);
        }
        _item.setDeletedOfflineFrom(_tmpDeletedOfflineFrom);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns rows of the given sysId that have createdOffline or updatedOffline stored as 1, or
  // whose deletedOfflineFrom equals that same sysId. A row with NULL deletedOfflineFrom can match
  // only through the two flags, since `= NULL` is never true.
  @Override
  public List<ExtenderLocalData> fetchExtendersBySysIdOffline(final long sysId) {
    // The parentheses make the sysId filter apply to all three alternatives; without them, AND
    // would bind only to the createdOffline test.
    final String _sql = "SELECT * FROM extender where sysId = ? AND (createdOffline = 1 OR updatedOffline = 1 OR deletedOfflineFrom = ?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, sysId);
    _argIndex = 2;
    // The second placeholder also receives sysId, so for sysId 42 the query keeps rows whose
    // deletedOfflineFrom is 42.
    _statement.bindLong(_argIndex, sysId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfSerialNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "serialNumber");
      final int _cursorIndexOfSysId = CursorUtil.getColumnIndexOrThrow(_cursor, "sysId");
      final int _cursorIndexOfReportingEnvoy = CursorUtil.getColumnIndexOrThrow(_cursor, "reportingEnvoy");
      final int _cursorIndexOfPartNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "partNumber");
      final int _cursorIndexOfLastReport = CursorUtil.getColumnIndexOrThrow(_cursor, "lastReport");
      final int _cursorIndexOfCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "created");
      final int _cursorIndexOfFirmwareVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "firmwareVersion");
      final int _cursorIndexOfHardwareAssemblyNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "hardwareAssemblyNumber");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfCreatedOffline = CursorUtil.getColumnIndexOrThrow(_cursor, "createdOffline");
      final int _cursorIndexOfUpdatedOffline = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedOffline");
      final int _cursorIndexOfDeletedOfflineFrom = CursorUtil.getColumnIndexOrThrow(_cursor, "deletedOfflineFrom");
      // Row mapping from here on is the same as in the other blocking readers; only the WHERE
      // clause differs.
      final List<ExtenderLocalData> _result = new ArrayList<ExtenderLocalData>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ExtenderLocalData _item;
        _item = new ExtenderLocalData();
        final String _tmpSerialNumber;
        if (_cursor.isNull(_cursorIndexOfSerialNumber)) {
          _tmpSerialNumber = null;
        } else {
          _tmpSerialNumber = _cursor.getString(_cursorIndexOfSerialNumber);
        }
        _item.setSerialNumber(_tmpSerialNumber);
        _item.setSysId(_cursor.getLong(_cursorIndexOfSysId));
        final String _tmpReportingEnvoy;
        if (_cursor.isNull(_cursorIndexOfReportingEnvoy)) {
          _tmpReportingEnvoy = null;
        } else {
          _tmpReportingEnvoy = _cursor.getString(_cursorIndexOfReportingEnvoy);
        }
        _item.setReportingEnvoy(_tmpReportingEnvoy);
        final String _tmpPartNumber;
        if (_cursor.isNull(_cursorIndexOfPartNumber)) {
          _tmpPartNumber = null;
        } else {
          _tmpPartNumber = _cursor.getString(_cursorIndexOfPartNumber);
        }
        _item.setPartNumber(_tmpPartNumber);
        final String _tmpLastReport;
        if (_cursor.isNull(_cursorIndexOfLastReport)) {
          _tmpLastReport = null;
        } else {
          _tmpLastReport = _cursor.getString(_cursorIndexOfLastReport);
        }
        _item.setLastReport(_tmpLastReport);
        final String _tmpCreated;
        if (_cursor.isNull(_cursorIndexOfCreated)) {
          _tmpCreated = null;
        } else {
          _tmpCreated = _cursor.getString(_cursorIndexOfCreated);
        }
        _item.setCreated(_tmpCreated);
        final String _tmpFirmwareVersion;
        if (_cursor.isNull(_cursorIndexOfFirmwareVersion)) {
          _tmpFirmwareVersion = null;
        } else {
          _tmpFirmwareVersion = _cursor.getString(_cursorIndexOfFirmwareVersion);
        }
        _item.setFirmwareVersion(_tmpFirmwareVersion);
        final String _tmpHardwareAssemblyNumber;
        if (_cursor.isNull(_cursorIndexOfHardwareAssemblyNumber)) {
          _tmpHardwareAssemblyNumber = null;
        } else {
          _tmpHardwareAssemblyNumber = _cursor.getString(_cursorIndexOfHardwareAssemblyNumber);
        }
        _item.setHardwareAssemblyNumber(_tmpHardwareAssemblyNumber);
        final String _tmpStatus;
        if (_cursor.isNull(_cursorIndexOfStatus)) {
          _tmpStatus = null;
        } else {
          _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
        }
        _item.setStatus(_tmpStatus);
        final boolean _tmpCreatedOffline;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfCreatedOffline);
        _tmpCreatedOffline = _tmp != 0;
        _item.setCreatedOffline(_tmpCreatedOffline);
        final boolean _tmpUpdatedOffline;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfUpdatedOffline);
        _tmpUpdatedOffline = _tmp_1 != 0;
        _item.setUpdatedOffline(_tmpUpdatedOffline);
        final Long _tmpDeletedOfflineFrom;
        if (_cursor.isNull(_cursorIndexOfDeletedOfflineFrom)) {
          _tmpDeletedOfflineFrom = null;
        } else {
          _tmpDeletedOfflineFrom = _cursor.getLong(_cursorIndexOfDeletedOfflineFrom);
        }
        _item.setDeletedOfflineFrom(_tmpDeletedOfflineFrom);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Suspending form of fetchExtendersById with the same IS filter. It returns whatever
  // CoroutinesRoom.execute returns, either the list or the coroutine suspension marker, which is
  // how a suspend function looks from Java.
  @Override
  public Object fetchExtenderListById(final long sysId, final Long status,
      final Continuation<? super List<ExtenderLocalData>> continuation) {
    final String _sql = "SELECT * FROM extender where sysId = ?  AND deletedOfflineFrom IS ?";
    // Arguments are bound now, on the caller's thread, while the cursor work runs later inside the
    // Callable, so the statement must stay unreleased until that Callable finishes.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, sysId);
    _argIndex = 2;
    if (status == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, status);
    }
    // CoroutinesRoom.execute receives this signal and cancels it if the calling coroutine is
    // cancelled.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // false runs the read on Room's query executor with no transaction; the continuation is
    // resumed with the list that call() returns.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<ExtenderLocalData>>() {
      @Override
      public List<ExtenderLocalData> call() throws Exception {
        // Runs on the executor thread chosen by execute; the mapping below matches the blocking
        // readers.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfSerialNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "serialNumber");
          final int _cursorIndexOfSysId = CursorUtil.getColumnIndexOrThrow(_cursor, "sysId");
          final int _cursorIndexOfReportingEnvoy = CursorUtil.getColumnIndexOrThrow(_cursor, "reportingEnvoy");
          final int _cursorIndexOfPartNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "partNumber");
          final int _cursorIndexOfLastReport = CursorUtil.getColumnIndexOrThrow(_cursor, "lastReport");
          final int _cursorIndexOfCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "created");
          final int _cursorIndexOfFirmwareVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "firmwareVersion");
          final int _cursorIndexOfHardwareAssemblyNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "hardwareAssemblyNumber");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfCreatedOffline = CursorUtil.getColumnIndexOrThrow(_cursor, "createdOffline");
          final int _cursorIndexOfUpdatedOffline = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedOffline");
          final int _cursorIndexOfDeletedOfflineFrom = CursorUtil.getColumnIndexOrThrow(_cursor, "deletedOfflineFrom");
          // Zero matching rows give the resumed coroutine an empty list rather than null.
          final List<ExtenderLocalData> _result = new ArrayList<ExtenderLocalData>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final ExtenderLocalData _item;
            _item = new ExtenderLocalData();
            final String _tmpSerialNumber;
            if (_cursor.isNull(_cursorIndexOfSerialNumber)) {
              _tmpSerialNumber = null;
            } else {
              _tmpSerialNumber = _cursor.getString(_cursorIndexOfSerialNumber);
            }
            _item.setSerialNumber(_tmpSerialNumber);
            _item.setSysId(_cursor.getLong(_cursorIndexOfSysId));
            final String _tmpReportingEnvoy;
            if (_cursor.isNull(_cursorIndexOfReportingEnvoy)) {
              _tmpReportingEnvoy = null;
            } else {
              _tmpReportingEnvoy = _cursor.getString(_cursorIndexOfReportingEnvoy);
            }
            _item.setReportingEnvoy(_tmpReportingEnvoy);
            final String _tmpPartNumber;
            if (_cursor.isNull(_cursorIndexOfPartNumber)) {
              _tmpPartNumber = null;
            } else {
              _tmpPartNumber = _cursor.getString(_cursorIndexOfPartNumber);
            }
            _item.setPartNumber(_tmpPartNumber);
            final String _tmpLastReport;
            if (_cursor.isNull(_cursorIndexOfLastReport)) {
              _tmpLastReport = null;
            } else {
              _tmpLastReport = _cursor.getString(_cursorIndexOfLastReport);
            }
            _item.setLastReport(_tmpLastReport);
            final String _tmpCreated;
            if (_cursor.isNull(_cursorIndexOfCreated)) {
              _tmpCreated = null;
            } else {
              _tmpCreated = _cursor.getString(_cursorIndexOfCreated);
            }
            _item.setCreated(_tmpCreated);
            final String _tmpFirmwareVersion;
            if (_cursor.isNull(_cursorIndexOfFirmwareVersion)) {
              _tmpFirmwareVersion = null;
            } else {
              _tmpFirmwareVersion = _cursor.getString(_cursorIndexOfFirmwareVersion);
            }
            _item.setFirmwareVersion(_tmpFirmwareVersion);
            final String _tmpHardwareAssemblyNumber;
            if (_cursor.isNull(_cursorIndexOfHardwareAssemblyNumber)) {
              _tmpHardwareAssemblyNumber = null;
            } else {
              _tmpHardwareAssemblyNumber = _cursor.getString(_cursorIndexOfHardwareAssemblyNumber);
            }
            _item.setHardwareAssemblyNumber(_tmpHardwareAssemblyNumber);
            final String _tmpStatus;
            if (_cursor.isNull(_cursorIndexOfStatus)) {
              _tmpStatus = null;
            } else {
              _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
            }
            _item.setStatus(_tmpStatus);
            final boolean _tmpCreatedOffline;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfCreatedOffline);
            _tmpCreatedOffline = _tmp != 0;
            _item.setCreatedOffline(_tmpCreatedOffline);
            final boolean _tmpUpdatedOffline;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfUpdatedOffline);
            _tmpUpdatedOffline = _tmp_1 != 0;
            _item.setUpdatedOffline(_tmpUpdatedOffline);
            final Long _tmpDeletedOfflineFrom;
            if (_cursor.isNull(_cursorIndexOfDeletedOfflineFrom)) {
              _tmpDeletedOfflineFrom = null;
            } else {
              _tmpDeletedOfflineFrom = _cursor.getLong(_cursorIndexOfDeletedOfflineFrom);
            }
            _item.setDeletedOfflineFrom(_tmpDeletedOfflineFrom);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The release happens here rather than after execute returns, because execute can return
          // before this Callable has run.
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  // Suspending delete by serialNumber. true routes the Callable to Room's transaction executor,
  // and the Callable still opens its own transaction around the adapter call.
  @Override
  public Object deleteThisExtender(final ExtenderLocalData extenderData,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // beginTransaction, setTransactionSuccessful and endTransaction follow the same order as
        // in the blocking writers, so an exception from the adapter rolls the delete back.
        __db.beginTransaction();
        try {
          __deletionAdapterOfExtenderLocalData.handle(extenderData);
          __db.setTransactionSuccessful();
          // Unit.INSTANCE becomes the suspended caller's result; it is returned only after the
          // transaction has been marked successful.
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  // Suspending insert-or-replace; an existing row with the same key is replaced rather than
  // causing a failure.
  @Override
  public Object insertThisExtender(final ExtenderLocalData extenderData,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // Any exception from the insert skips setTransactionSuccessful, so endTransaction rolls
          // back and the exception resumes the coroutine.
          __insertionAdapterOfExtenderLocalData.insert(extenderData);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  // Suspending update keyed by the entity's serialNumber; if no row matches, nothing happens and
  // no error is raised.
  @Override
  public Object updateThisExtender(final ExtenderLocalData extenderData,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // The affected-row count is dropped here too, so the caller resumes with Unit whether or
          // not a row changed.
          __updateAdapterOfExtenderLocalData.handle(extenderData);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  // Returns an empty list because every column maps directly to a String, a long, a boolean or a
  // Long, so no type converters are needed.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
