/*
 * Stores, changes and reads rows of the `generators` table for the Generator entity on Android's
 * Room library, with one Generator object per row. Writes go through three adapters built once in
 * the constructor. Each adapter binds the entity's getters to `?` placeholders in a fixed column
 * order. Reads run a raw SELECT, look up every column index by name, and fill a new Generator
 * through its setters. Nullable columns go to SQL NULL, and booleans are stored as 1 or 0. Three
 * list-valued fields go through converter objects to and from strings. Write methods and the
 * blocking reads share one RoomDatabase and must not run inside a coroutine transaction; the
 * suspending read runs through Room's coroutine executor.
 */
package com.dalvaza.installer.model.local.database.generator;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.dalvaza.installer.model.local.database.envoySystem.Converters;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.coroutines.Continuation;

/**
 * Implements GeneratorDao. Every write wraps one statement in its own transaction, and every read
 * maps result columns back into Generator objects by name, so the column names here and the
 * entity's fields must stay in step.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class GeneratorDao_Impl implements GeneratorDao {
  // Database that owns the connection, the transactions and the statement pool; every adapter and
  // query in this class works through it.
  private final RoomDatabase __db;

  // Writes a whole Generator as one row. The table's conflict rule makes a clash replace the old
  // row instead of throwing.
  private final EntityInsertionAdapter<Generator> __insertionAdapterOfGenerator;

  // Deletes rows by matching only `sysId`; no other field of the passed Generator is read.
  private final EntityDeletionOrUpdateAdapter<Generator> __deletionAdapterOfGenerator;

  // Rewrites every column of the row whose `sysId` equals the entity's `sysId`.
  private final EntityDeletionOrUpdateAdapter<Generator> __updateAdapterOfGenerator;

  // Converter instances are created per DAO object and shared by the write binders and all four
  // read methods. Whatever string format exerciseConfig uses on write must be the one fromString
  // accepts on read, and the same holds for defaultSoc and schedule.
  private final Converters.ExerciseConfigConverter __exerciseConfigConverter = new Converters.ExerciseConfigConverter();

  private final Converters.DefaultSOCConverter __defaultSOCConverter = new Converters.DefaultSOCConverter();

  private final Converters.ScheduleConverter __scheduleConverter = new Converters.ScheduleConverter();

  // Builds the three write adapters against the given database. Each adapter keeps its SQL text
  // and binder, and the compiled statement comes from the database when the adapter is first used.
  public GeneratorDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfGenerator = new EntityInsertionAdapter<Generator>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Lists 24 columns and 24 placeholders. Placeholder N takes the Nth column in this list,
        // so the bind method below must use the same order. Because of OR REPLACE, inserting an
        // entity that clashes with an existing row on a primary-key or unique constraint deletes
        // that row and writes this one.
        return "INSERT OR REPLACE INTO `generators` (`sysId`,`id`,`manufacturer`,`model`,`maxContGenAmps`,`maxGenEfficiency`,`minGenEfficiency`,`namplateRating`,`generatorType`,`startType`,`warmUpMins`,`coolDownMins`,`exerciseConfig`,`defaultSoc`,`schedule`,`maxSocBeforeQuietTime`,`enableAutostart`,`chargeFromGen`,`isSuspended`,`status`,`controlType`,`createdOffline`,`updatedOffline`,`deletedOfflineFrom`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement stmt, final Generator value) {
        // SQLite placeholder indexes start at 1. `sysId` is a primitive long here, so it is bound
        // with no null check; a Generator whose sysId was never set is stored with whatever
        // default the entity gives it.
        stmt.bindLong(1, value.getSysId());
        // Nullable object fields follow one pattern: a null getter result binds SQL NULL, and
        // anything else binds the typed value. Skipping the null branch would throw when unboxing
        // or binding a null.
        if (value.getId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getId());
        }
        if (value.getManufacturer() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getManufacturer());
        }
        if (value.getModel() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getModel());
        }
        if (value.getMaxContGenAmps() == null) {
          stmt.bindNull(5);
        } else {
          // The amps value is bound with bindDouble but read back with getFloat. The stored REAL
          // therefore passes through float precision on every read.
          stmt.bindDouble(5, value.getMaxContGenAmps());
        }
        if (value.getMaxGenEfficiency() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.getMaxGenEfficiency());
        }
        if (value.getMinGenEfficiency() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.getMinGenEfficiency());
        }
        if (value.getNamplateRating() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindDouble(8, value.getNamplateRating());
        }
        if (value.getGeneratorType() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getGeneratorType());
        }
        if (value.getStartType() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getStartType());
        }
        if (value.getWarmUpMins() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, value.getWarmUpMins());
        }
        if (value.getCoolDownMins() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindLong(12, value.getCoolDownMins());
        }
        // The exercise config list is turned into a string by the converter before binding. If the
        // converter returns null, the column gets NULL rather than a string.
        final String _tmp = __exerciseConfigConverter.fromArrayList(value.getExerciseConfig());
        if (_tmp == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, _tmp);
        }
        final String _tmp_1 = __defaultSOCConverter.fromArrayList(value.getDefaultSoc());
        if (_tmp_1 == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, _tmp_1);
        }
        final String _tmp_2 = __scheduleConverter.fromArrayList(value.getSchedule());
        if (_tmp_2 == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, _tmp_2);
        }
        // Boolean fields have no null branch and are stored as the integers 1 for true and 0 for
        // false. A getter that returned a null Boolean would throw at this unboxing.
        final int _tmp_3 = value.getMaxSocBeforeQuietTime() ? 1 : 0;
        stmt.bindLong(16, _tmp_3);
        final int _tmp_4 = value.getEnableAutostart() ? 1 : 0;
        stmt.bindLong(17, _tmp_4);
        final int _tmp_5 = value.getChargeFromGen() ? 1 : 0;
        stmt.bindLong(18, _tmp_5);
        final int _tmp_6 = value.isSuspended() ? 1 : 0;
        stmt.bindLong(19, _tmp_6);
        if (value.getStatus() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getStatus());
        }
        if (value.getControlType() == null) {
          stmt.bindNull(21);
        } else {
          // controlType is an integer value bound as a long; null leaves the column NULL, which
          // the reads map back to a null controlType.
          stmt.bindLong(21, value.getControlType());
        }
        final int _tmp_7 = value.getCreatedOffline() ? 1 : 0;
        stmt.bindLong(22, _tmp_7);
        final int _tmp_8 = value.getUpdatedOffline() ? 1 : 0;
        stmt.bindLong(23, _tmp_8);
        if (value.getDeletedOfflineFrom() == null) {
          stmt.bindNull(24);
        } else {
          // deletedOfflineFrom is the last of the 24 bindings. The offline read query compares
          // this column against a sysId value, and the IS-based reads compare it against a
          // caller-supplied value or NULL.
          stmt.bindLong(24, value.getDeletedOfflineFrom());
        }
      }
    };
    this.__deletionAdapterOfGenerator = new EntityDeletionOrUpdateAdapter<Generator>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // The only placeholder is `sysId`, so two Generator objects with equal sysId delete the
        // same rows even if every other field differs.
        return "DELETE FROM `generators` WHERE `sysId` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement stmt, final Generator value) {
        stmt.bindLong(1, value.getSysId());
      }
    };
    this.__updateAdapterOfGenerator = new EntityDeletionOrUpdateAdapter<Generator>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Has 25 placeholders: the first 24 follow the insert's column order and the 25th feeds
        // the WHERE clause. OR REPLACE means a new value that collides with a different row on a
        // unique constraint deletes that other row instead of failing the update.
        return "UPDATE OR REPLACE `generators` SET `sysId` = ?,`id` = ?,`manufacturer` = ?,`model` = ?,`maxContGenAmps` = ?,`maxGenEfficiency` = ?,`minGenEfficiency` = ?,`namplateRating` = ?,`generatorType` = ?,`startType` = ?,`warmUpMins` = ?,`coolDownMins` = ?,`exerciseConfig` = ?,`defaultSoc` = ?,`schedule` = ?,`maxSocBeforeQuietTime` = ?,`enableAutostart` = ?,`chargeFromGen` = ?,`isSuspended` = ?,`status` = ?,`controlType` = ?,`createdOffline` = ?,`updatedOffline` = ?,`deletedOfflineFrom` = ? WHERE `sysId` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement stmt, final Generator value) {
        // Positions 1 to 24 are bound exactly as in the insert binder above. A change to one
        // binder's column order must be copied to the other.
        stmt.bindLong(1, value.getSysId());
        if (value.getId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getId());
        }
        if (value.getManufacturer() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getManufacturer());
        }
        if (value.getModel() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getModel());
        }
        if (value.getMaxContGenAmps() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindDouble(5, value.getMaxContGenAmps());
        }
        if (value.getMaxGenEfficiency() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.getMaxGenEfficiency());
        }
        if (value.getMinGenEfficiency() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.getMinGenEfficiency());
        }
        if (value.getNamplateRating() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindDouble(8, value.getNamplateRating());
        }
        if (value.getGeneratorType() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getGeneratorType());
        }
        if (value.getStartType() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getStartType());
        }
        if (value.getWarmUpMins() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, value.getWarmUpMins());
        }
        if (value.getCoolDownMins() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindLong(12, value.getCoolDownMins());
        }
        final String _tmp = __exerciseConfigConverter.fromArrayList(value.getExerciseConfig());
        if (_tmp == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, _tmp);
        }
        final String _tmp_1 = __defaultSOCConverter.fromArrayList(value.getDefaultSoc());
        if (_tmp_1 == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, _tmp_1);
        }
        final String _tmp_2 = __scheduleConverter.fromArrayList(value.getSchedule());
        if (_tmp_2 == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, _tmp_2);
        }
        final int _tmp_3 = value.getMaxSocBeforeQuietTime() ? 1 : 0;
        stmt.bindLong(16, _tmp_3);
        final int _tmp_4 = value.getEnableAutostart() ? 1 : 0;
        stmt.bindLong(17, _tmp_4);
        final int _tmp_5 = value.getChargeFromGen() ? 1 : 0;
        stmt.bindLong(18, _tmp_5);
        final int _tmp_6 = value.isSuspended() ? 1 : 0;
        stmt.bindLong(19, _tmp_6);
        if (value.getStatus() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getStatus());
        }
        if (value.getControlType() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindLong(21, value.getControlType());
        }
        final int _tmp_7 = value.getCreatedOffline() ? 1 : 0;
        stmt.bindLong(22, _tmp_7);
        final int _tmp_8 = value.getUpdatedOffline() ? 1 : 0;
        stmt.bindLong(23, _tmp_8);
        if (value.getDeletedOfflineFrom() == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindLong(24, value.getDeletedOfflineFrom());
        }
        // The WHERE value is the same sysId bound at position 1. The update therefore never moves
        // a row to a different sysId; it only rewrites the row that already has it.
        stmt.bindLong(25, value.getSysId());
      }
    };
  }

  @Override
  public void insert(final Generator generator) {
    // Room check that throws when this blocking call is made on a thread that a suspending Room
    // transaction is using. Such a call could otherwise wait on the very connection that coroutine
    // holds.
    __db.assertNotSuspendingTransaction();
    // A fresh transaction per call makes the single statement atomic. It nests inside a caller's
    // transaction if one is already open on this thread.
    __db.beginTransaction();
    try {
      __insertionAdapterOfGenerator.insert(generator);
      // Marks success only after the insert returns. If the insert throws, this line is skipped
      // and the transaction rolls back.
      __db.setTransactionSuccessful();
    } finally {
      // Runs on success and on failure. Without it, the transaction would stay open and block
      // later writers.
      __db.endTransaction();
    }
  }

  @Override
  public void deleteGenerator(final Generator generator) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Binds the entity's sysId and executes the DELETE. The affected-row count is discarded, so
      // deleting a Generator with no matching row is silently a no-op.
      __deletionAdapterOfGenerator.handle(generator);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateGenerator(final Generator generator) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Runs the UPDATE for this entity. When no row has its sysId, nothing changes and no row is
      // inserted; use insert for that case.
      __updateAdapterOfGenerator.handle(generator);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Generator fetchAllGeneratorsById(final long systemId) {
    // Returns a single Generator or null, not a list. Only the first row the cursor yields is
    // mapped, and rows are not filtered by their offline flags or deletedOfflineFrom.
    final String _sql = "SELECT * FROM generators where sysId = ?";
    // Takes a pooled query object sized for one argument. It is handed back by release() in the
    // finally block below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, systemId);
    __db.assertNotSuspendingTransaction();
    // Runs the query on the calling thread without copying the cursor and without a cancellation
    // signal. The caller must therefore not be on a thread where blocking on disk is disallowed.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are found once by name before reading any row. A missing column throws
      // IllegalArgumentException instead of reading the wrong data. The index lookups are repeated
      // identically in each read method.
      final int _cursorIndexOfSysId = CursorUtil.getColumnIndexOrThrow(_cursor, "sysId");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfManufacturer = CursorUtil.getColumnIndexOrThrow(_cursor, "manufacturer");
      final int _cursorIndexOfModel = CursorUtil.getColumnIndexOrThrow(_cursor, "model");
      final int _cursorIndexOfMaxContGenAmps = CursorUtil.getColumnIndexOrThrow(_cursor, "maxContGenAmps");
      final int _cursorIndexOfMaxGenEfficiency = CursorUtil.getColumnIndexOrThrow(_cursor, "maxGenEfficiency");
      final int _cursorIndexOfMinGenEfficiency = CursorUtil.getColumnIndexOrThrow(_cursor, "minGenEfficiency");
      final int _cursorIndexOfNamplateRating = CursorUtil.getColumnIndexOrThrow(_cursor, "namplateRating");
      final int _cursorIndexOfGeneratorType = CursorUtil.getColumnIndexOrThrow(_cursor, "generatorType");
      final int _cursorIndexOfStartType = CursorUtil.getColumnIndexOrThrow(_cursor, "startType");
      final int _cursorIndexOfWarmUpMins = CursorUtil.getColumnIndexOrThrow(_cursor, "warmUpMins");
      final int _cursorIndexOfCoolDownMins = CursorUtil.getColumnIndexOrThrow(_cursor, "coolDownMins");
      final int _cursorIndexOfExerciseConfig = CursorUtil.getColumnIndexOrThrow(_cursor, "exerciseConfig");
      final int _cursorIndexOfDefaultSoc = CursorUtil.getColumnIndexOrThrow(_cursor, "defaultSoc");
      final int _cursorIndexOfSchedule = CursorUtil.getColumnIndexOrThrow(_cursor, "schedule");
      final int _cursorIndexOfMaxSocBeforeQuietTime = CursorUtil.getColumnIndexOrThrow(_cursor, "maxSocBeforeQuietTime");
      final int _cursorIndexOfEnableAutostart = CursorUtil.getColumnIndexOrThrow(_cursor, "enableAutostart");
      final int _cursorIndexOfChargeFromGen = CursorUtil.getColumnIndexOrThrow(_cursor, "chargeFromGen");
      final int _cursorIndexOfIsSuspended = CursorUtil.getColumnIndexOrThrow(_cursor, "isSuspended");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfControlType = CursorUtil.getColumnIndexOrThrow(_cursor, "controlType");
      final int _cursorIndexOfCreatedOffline = CursorUtil.getColumnIndexOrThrow(_cursor, "createdOffline");
      final int _cursorIndexOfUpdatedOffline = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedOffline");
      final int _cursorIndexOfDeletedOfflineFrom = CursorUtil.getColumnIndexOrThrow(_cursor, "deletedOfflineFrom");
      final Generator _result;
      // moveToFirst returns false on an empty result, which takes the null branch. Any further
      // matching rows are ignored.
      if (_cursor.moveToFirst()) {
        _result = new Generator();
        // sysId is read with getLong and no null check. A NULL in that column would come back as
        // 0.
        _result.setSysId(_cursor.getLong(_cursorIndexOfSysId));
        if (_cursor.isNull(_cursorIndexOfId)) {
          _result.setId(null);
        } else {
          _result.setId(_cursor.getString(_cursorIndexOfId));
        }
        if (_cursor.isNull(_cursorIndexOfManufacturer)) {
          _result.setManufacturer(null);
        } else {
          _result.setManufacturer(_cursor.getString(_cursorIndexOfManufacturer));
        }
        if (_cursor.isNull(_cursorIndexOfModel)) {
          _result.setModel(null);
        } else {
          _result.setModel(_cursor.getString(_cursorIndexOfModel));
        }
        if (_cursor.isNull(_cursorIndexOfMaxContGenAmps)) {
          _result.setMaxContGenAmps(null);
        } else {
          // REAL values are read as float. A value stored as 12.5 returns 12.5f, and values with
          // more digits than float holds lose precision here.
          _result.setMaxContGenAmps(_cursor.getFloat(_cursorIndexOfMaxContGenAmps));
        }
        if (_cursor.isNull(_cursorIndexOfMaxGenEfficiency)) {
          _result.setMaxGenEfficiency(null);
        } else {
          _result.setMaxGenEfficiency(_cursor.getInt(_cursorIndexOfMaxGenEfficiency));
        }
        if (_cursor.isNull(_cursorIndexOfMinGenEfficiency)) {
          _result.setMinGenEfficiency(null);
        } else {
          _result.setMinGenEfficiency(_cursor.getInt(_cursorIndexOfMinGenEfficiency));
        }
        if (_cursor.isNull(_cursorIndexOfNamplateRating)) {
          _result.setNamplateRating(null);
        } else {
          _result.setNamplateRating(_cursor.getFloat(_cursorIndexOfNamplateRating));
        }
        if (_cursor.isNull(_cursorIndexOfGeneratorType)) {
          _result.setGeneratorType(null);
        } else {
          _result.setGeneratorType(_cursor.getString(_cursorIndexOfGeneratorType));
        }
        if (_cursor.isNull(_cursorIndexOfStartType)) {
          _result.setStartType(null);
        } else {
          _result.setStartType(_cursor.getString(_cursorIndexOfStartType));
        }
        if (_cursor.isNull(_cursorIndexOfWarmUpMins)) {
          _result.setWarmUpMins(null);
        } else {
          _result.setWarmUpMins(_cursor.getInt(_cursorIndexOfWarmUpMins));
        }
        if (_cursor.isNull(_cursorIndexOfCoolDownMins)) {
          _result.setCoolDownMins(null);
        } else {
          _result.setCoolDownMins(_cursor.getInt(_cursorIndexOfCoolDownMins));
        }
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfExerciseConfig)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfExerciseConfig);
        }
        // A NULL column reaches the converter as a null string. Whatever fromString returns for
        // null becomes the field's value.
        _result.setExerciseConfig(__exerciseConfigConverter.fromString(_tmp));
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfDefaultSoc)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfDefaultSoc);
        }
        _result.setDefaultSoc(__defaultSOCConverter.fromString(_tmp_1));
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfSchedule)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfSchedule);
        }
        _result.setSchedule(__scheduleConverter.fromString(_tmp_2));
        final boolean _tmp_3;
        // Any nonzero integer reads as true. The stored 1 gives true, and a stray 2 would too;
        // only 0 gives false.
        _tmp_3 = _cursor.getInt(_cursorIndexOfMaxSocBeforeQuietTime) != 0;
        _result.setMaxSocBeforeQuietTime(_tmp_3);
        final boolean _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfEnableAutostart) != 0;
        _result.setEnableAutostart(_tmp_4);
        final boolean _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfChargeFromGen) != 0;
        _result.setChargeFromGen(_tmp_5);
        final boolean _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfIsSuspended) != 0;
        _result.setSuspended(_tmp_6);
        if (_cursor.isNull(_cursorIndexOfStatus)) {
          _result.setStatus(null);
        } else {
          _result.setStatus(_cursor.getString(_cursorIndexOfStatus));
        }
        if (_cursor.isNull(_cursorIndexOfControlType)) {
          _result.setControlType(null);
        } else {
          _result.setControlType(_cursor.getInt(_cursorIndexOfControlType));
        }
        final boolean _tmp_7;
        _tmp_7 = _cursor.getInt(_cursorIndexOfCreatedOffline) != 0;
        _result.setCreatedOffline(_tmp_7);
        final boolean _tmp_8;
        _tmp_8 = _cursor.getInt(_cursorIndexOfUpdatedOffline) != 0;
        _result.setUpdatedOffline(_tmp_8);
        if (_cursor.isNull(_cursorIndexOfDeletedOfflineFrom)) {
          _result.setDeletedOfflineFrom(null);
        } else {
          _result.setDeletedOfflineFrom(_cursor.getLong(_cursorIndexOfDeletedOfflineFrom));
        }
      } else {
        // No matching row gives null rather than an empty Generator, so callers must null-check.
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed before the pooled statement is released, so the statement's slot is
      // not reused while results are still open. Both steps run even when mapping throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Generator> fetchGeneratorsBySysIdOffline(final long id) {
    // Selects rows for one sysId that carry an offline mark. Either of the two flags must be 1, or
    // deletedOfflineFrom must equal that same id. A NULL deletedOfflineFrom makes the equality
    // unknown, so such a row matches only through a flag.
    final String _sql = "SELECT * FROM generators where sysId = ? AND (createdOffline = 1 OR updatedOffline = 1 OR deletedOfflineFrom = ?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    // The single id argument is bound to both placeholders. With id 7, rows with sysId 7 match if
    // createdOffline or updatedOffline is 1, or if deletedOfflineFrom is 7. A row with sysId 7,
    // both flags 0 and deletedOfflineFrom 3 is left out.
    _argIndex = 2;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfSysId = CursorUtil.getColumnIndexOrThrow(_cursor, "sysId");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfManufacturer = CursorUtil.getColumnIndexOrThrow(_cursor, "manufacturer");
      final int _cursorIndexOfModel = CursorUtil.getColumnIndexOrThrow(_cursor, "model");
      final int _cursorIndexOfMaxContGenAmps = CursorUtil.getColumnIndexOrThrow(_cursor, "maxContGenAmps");
      final int _cursorIndexOfMaxGenEfficiency = CursorUtil.getColumnIndexOrThrow(_cursor, "maxGenEfficiency");
      final int _cursorIndexOfMinGenEfficiency = CursorUtil.getColumnIndexOrThrow(_cursor, "minGenEfficiency");
      final int _cursorIndexOfNamplateRating = CursorUtil.getColumnIndexOrThrow(_cursor, "namplateRating");
      final int _cursorIndexOfGeneratorType = CursorUtil.getColumnIndexOrThrow(_cursor, "generatorType");
      final int _cursorIndexOfStartType = CursorUtil.getColumnIndexOrThrow(_cursor, "startType");
      final int _cursorIndexOfWarmUpMins = CursorUtil.getColumnIndexOrThrow(_cursor, "warmUpMins");
      final int _cursorIndexOfCoolDownMins = CursorUtil.getColumnIndexOrThrow(_cursor, "coolDownMins");
      final int _cursorIndexOfExerciseConfig = CursorUtil.getColumnIndexOrThrow(_cursor, "exerciseConfig");
      final int _cursorIndexOfDefaultSoc = CursorUtil.getColumnIndexOrThrow(_cursor, "defaultSoc");
      final int _cursorIndexOfSchedule = CursorUtil.getColumnIndexOrThrow(_cursor, "schedule");
      final int _cursorIndexOfMaxSocBeforeQuietTime = CursorUtil.getColumnIndexOrThrow(_cursor, "maxSocBeforeQuietTime");
      final int _cursorIndexOfEnableAutostart = CursorUtil.getColumnIndexOrThrow(_cursor, "enableAutostart");
      final int _cursorIndexOfChargeFromGen = CursorUtil.getColumnIndexOrThrow(_cursor, "chargeFromGen");
      final int _cursorIndexOfIsSuspended = CursorUtil.getColumnIndexOrThrow(_cursor, "isSuspended");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfControlType = CursorUtil.getColumnIndexOrThrow(_cursor, "controlType");
      final int _cursorIndexOfCreatedOffline = CursorUtil.getColumnIndexOrThrow(_cursor, "createdOffline");
      final int _cursorIndexOfUpdatedOffline = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedOffline");
      final int _cursorIndexOfDeletedOfflineFrom = CursorUtil.getColumnIndexOrThrow(_cursor, "deletedOfflineFrom");
      // Sizes the list to the cursor's row count up front, so adding every row needs no regrowth.
      final List<Generator> _result = new ArrayList<Generator>(_cursor.getCount());
      // Unlike the single-row reads, this walks every row: moveToNext starts before the first row,
      // and each pass maps one row into a new Generator.
      while (_cursor.moveToNext()) {
        final Generator _item;
        _item = new Generator();
        _item.setSysId(_cursor.getLong(_cursorIndexOfSysId));
        if (_cursor.isNull(_cursorIndexOfId)) {
          _item.setId(null);
        } else {
          _item.setId(_cursor.getString(_cursorIndexOfId));
        }
        if (_cursor.isNull(_cursorIndexOfManufacturer)) {
          _item.setManufacturer(null);
        } else {
          _item.setManufacturer(_cursor.getString(_cursorIndexOfManufacturer));
        }
        if (_cursor.isNull(_cursorIndexOfModel)) {
          _item.setModel(null);
        } else {
          _item.setModel(_cursor.getString(_cursorIndexOfModel));
        }
        if (_cursor.isNull(_cursorIndexOfMaxContGenAmps)) {
          _item.setMaxContGenAmps(null);
        } else {
          _item.setMaxContGenAmps(_cursor.getFloat(_cursorIndexOfMaxContGenAmps));
        }
        if (_cursor.isNull(_cursorIndexOfMaxGenEfficiency)) {
          _item.setMaxGenEfficiency(null);
        } else {
          _item.setMaxGenEfficiency(_cursor.getInt(_cursorIndexOfMaxGenEfficiency));
        }
        if (_cursor.isNull(_cursorIndexOfMinGenEfficiency)) {
          _item.setMinGenEfficiency(null);
        } else {
          _item.setMinGenEfficiency(_cursor.getInt(_cursorIndexOfMinGenEfficiency));
        }
        if (_cursor.isNull(_cursorIndexOfNamplateRating)) {
          _item.setNamplateRating(null);
        } else {
          _item.setNamplateRating(_cursor.getFloat(_cursorIndexOfNamplateRating));
        }
        if (_cursor.isNull(_cursorIndexOfGeneratorType)) {
          _item.setGeneratorType(null);
        } else {
          _item.setGeneratorType(_cursor.getString(_cursorIndexOfGeneratorType));
        }
        if (_cursor.isNull(_cursorIndexOfStartType)) {
          _item.setStartType(null);
        } else {
          _item.setStartType(_cursor.getString(_cursorIndexOfStartType));
        }
        if (_cursor.isNull(_cursorIndexOfWarmUpMins)) {
          _item.setWarmUpMins(null);
        } else {
          _item.setWarmUpMins(_cursor.getInt(_cursorIndexOfWarmUpMins));
        }
        if (_cursor.isNull(_cursorIndexOfCoolDownMins)) {
          _item.setCoolDownMins(null);
        } else {
          _item.setCoolDownMins(_cursor.getInt(_cursorIndexOfCoolDownMins));
        }
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfExerciseConfig)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfExerciseConfig);
        }
        _item.setExerciseConfig(__exerciseConfigConverter.fromString(_tmp));
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfDefaultSoc)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfDefaultSoc);
        }
        _item.setDefaultSoc(__defaultSOCConverter.fromString(_tmp_1));
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfSchedule)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfSchedule);
        }
        _item.setSchedule(__scheduleConverter.fromString(_tmp_2));
        final boolean _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfMaxSocBeforeQuietTime) != 0;
        _item.setMaxSocBeforeQuietTime(_tmp_3);
        final boolean _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfEnableAutostart) != 0;
        _item.setEnableAutostart(_tmp_4);
        final boolean _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfChargeFromGen) != 0;
        _item.setChargeFromGen(_tmp_5);
        final boolean _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfIsSuspended) != 0;
        _item.setSuspended(_tmp_6);
        if (_cursor.isNull(_cursorIndexOfStatus)) {
          _item.setStatus(null);
        } else {
          _item.setStatus(_cursor.getString(_cursorIndexOfStatus));
        }
        if (_cursor.isNull(_cursorIndexOfControlType)) {
          _item.setControlType(null);
        } else {
          _item.setControlType(_cursor.getInt(_cursorIndexOfControlType));
        }
        final boolean _tmp_7;
        _tmp_7 = _cursor.getInt(_cursorIndexOfCreatedOffline) != 0;
        _item.setCreatedOffline(_tmp_7);
        final boolean _tmp_8;
        _tmp_8 = _cursor.getInt(_cursorIndexOfUpdatedOffline) != 0;
        _item.setUpdatedOffline(_tmp_8);
        if (_cursor.isNull(_cursorIndexOfDeletedOfflineFrom)) {
          _item.setDeletedOfflineFrom(null);
        } else {
          _item.setDeletedOfflineFrom(_cursor.getLong(_cursorIndexOfDeletedOfflineFrom));
        }
        // Each mapped row is appended in the order the database returned it; the SQL has no ORDER
        // BY, so that order is not defined.
        _result.add(_item);
      }
      // When nothing matches, the result is an empty list, not null.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Generator fetchGeneratorsById(final long sysId, final Long deletedOfflineFrom) {
    // `IS` treats NULL as equal to NULL, unlike `=`. Passing null matches rows whose
    // deletedOfflineFrom is NULL, and passing 5 matches rows holding 5. With `=`, a null argument
    // would match nothing.
    final String _sql = "SELECT * FROM generators where sysId = ?  AND deletedOfflineFrom IS ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, sysId);
    _argIndex = 2;
    // A null Long binds SQL NULL so the IS comparison above can select rows with no
    // deletedOfflineFrom value.
    if (deletedOfflineFrom == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, deletedOfflineFrom);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfSysId = CursorUtil.getColumnIndexOrThrow(_cursor, "sysId");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfManufacturer = CursorUtil.getColumnIndexOrThrow(_cursor, "manufacturer");
      final int _cursorIndexOfModel = CursorUtil.getColumnIndexOrThrow(_cursor, "model");
      final int _cursorIndexOfMaxContGenAmps = CursorUtil.getColumnIndexOrThrow(_cursor, "maxContGenAmps");
      final int _cursorIndexOfMaxGenEfficiency = CursorUtil.getColumnIndexOrThrow(_cursor, "maxGenEfficiency");
      final int _cursorIndexOfMinGenEfficiency = CursorUtil.getColumnIndexOrThrow(_cursor, "minGenEfficiency");
      final int _cursorIndexOfNamplateRating = CursorUtil.getColumnIndexOrThrow(_cursor, "namplateRating");
      final int _cursorIndexOfGeneratorType = CursorUtil.getColumnIndexOrThrow(_cursor, "generatorType");
      final int _cursorIndexOfStartType = CursorUtil.getColumnIndexOrThrow(_cursor, "startType");
      final int _cursorIndexOfWarmUpMins = CursorUtil.getColumnIndexOrThrow(_cursor, "warmUpMins");
      final int _cursorIndexOfCoolDownMins = CursorUtil.getColumnIndexOrThrow(_cursor, "coolDownMins");
      final int _cursorIndexOfExerciseConfig = CursorUtil.getColumnIndexOrThrow(_cursor, "exerciseConfig");
      final int _cursorIndexOfDefaultSoc = CursorUtil.getColumnIndexOrThrow(_cursor, "defaultSoc");
      final int _cursorIndexOfSchedule = CursorUtil.getColumnIndexOrThrow(_cursor, "schedule");
      final int _cursorIndexOfMaxSocBeforeQuietTime = CursorUtil.getColumnIndexOrThrow(_cursor, "maxSocBeforeQuietTime");
      final int _cursorIndexOfEnableAutostart = CursorUtil.getColumnIndexOrThrow(_cursor, "enableAutostart");
      final int _cursorIndexOfChargeFromGen = CursorUtil.getColumnIndexOrThrow(_cursor, "chargeFromGen");
      final int _cursorIndexOfIsSuspended = CursorUtil.getColumnIndexOrThrow(_cursor, "isSuspended");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfControlType = CursorUtil.getColumnIndexOrThrow(_cursor, "controlType");
      final int _cursorIndexOfCreatedOffline = CursorUtil.getColumnIndexOrThrow(_cursor, "createdOffline");
      final int _cursorIndexOfUpdatedOffline = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedOffline");
      final int _cursorIndexOfDeletedOfflineFrom = CursorUtil.getColumnIndexOrThrow(_cursor, "deletedOfflineFrom");
      final Generator _result;
      // As with the other single-row reads, only the first matching row is mapped, and null is
      // returned when none match.
      if (_cursor.moveToFirst()) {
        _result = new Generator();
        _result.setSysId(_cursor.getLong(_cursorIndexOfSysId));
        if (_cursor.isNull(_cursorIndexOfId)) {
          _result.setId(null);
        } else {
          _result.setId(_cursor.getString(_cursorIndexOfId));
        }
        if (_cursor.isNull(_cursorIndexOfManufacturer)) {
          _result.setManufacturer(null);
        } else {
          _result.setManufacturer(_cursor.getString(_cursorIndexOfManufacturer));
        }
        if (_cursor.isNull(_cursorIndexOfModel)) {
          _result.setModel(null);
        } else {
          _result.setModel(_cursor.getString(_cursorIndexOfModel));
        }
        if (_cursor.isNull(_cursorIndexOfMaxContGenAmps)) {
          _result.setMaxContGenAmps(null);
        } else {
          _result.setMaxContGenAmps(_cursor.getFloat(_cursorIndexOfMaxContGenAmps));
        }
        if (_cursor.isNull(_cursorIndexOfMaxGenEfficiency)) {
          _result.setMaxGenEfficiency(null);
        } else {
          _result.setMaxGenEfficiency(_cursor.getInt(_cursorIndexOfMaxGenEfficiency));
        }
        if (_cursor.isNull(_cursorIndexOfMinGenEfficiency)) {
          _result.setMinGenEfficiency(null);
        } else {
          _result.setMinGenEfficiency(_cursor.getInt(_cursorIndexOfMinGenEfficiency));
        }
        if (_cursor.isNull(_cursorIndexOfNamplateRating)) {
          _result.setNamplateRating(null);
        } else {
          _result.setNamplateRating(_cursor.getFloat(_cursorIndexOfNamplateRating));
        }
        if (_cursor.isNull(_cursorIndexOfGeneratorType)) {
          _result.setGeneratorType(null);
        } else {
          _result.setGeneratorType(_cursor.getString(_cursorIndexOfGeneratorType));
        }
        if (_cursor.isNull(_cursorIndexOfStartType)) {
          _result.setStartType(null);
        } else {
          _result.setStartType(_cursor.getString(_cursorIndexOfStartType));
        }
        if (_cursor.isNull(_cursorIndexOfWarmUpMins)) {
          _result.setWarmUpMins(null);
        } else {
          _result.setWarmUpMins(_cursor.getInt(_cursorIndexOfWarmUpMins));
        }
        if (_cursor.isNull(_cursorIndexOfCoolDownMins)) {
          _result.setCoolDownMins(null);
        } else {
          _result.setCoolDownMins(_cursor.getInt(_cursorIndexOfCoolDownMins));
        }
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfExerciseConfig)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfExerciseConfig);
        }
        _result.setExerciseConfig(__exerciseConfigConverter.fromString(_tmp));
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfDefaultSoc)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfDefaultSoc);
        }
        _result.setDefaultSoc(__defaultSOCConverter.fromString(_tmp_1));
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfSchedule)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfSchedule);
        }
        _result.setSchedule(__scheduleConverter.fromString(_tmp_2));
        final boolean _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfMaxSocBeforeQuietTime) != 0;
        _result.setMaxSocBeforeQuietTime(_tmp_3);
        final boolean _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfEnableAutostart) != 0;
        _result.setEnableAutostart(_tmp_4);
        final boolean _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfChargeFromGen) != 0;
        _result.setChargeFromGen(_tmp_5);
        final boolean _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfIsSuspended) != 0;
        _result.setSuspended(_tmp_6);
        if (_cursor.isNull(_cursorIndexOfStatus)) {
          _result.setStatus(null);
        } else {
          _result.setStatus(_cursor.getString(_cursorIndexOfStatus));
        }
        if (_cursor.isNull(_cursorIndexOfControlType)) {
          _result.setControlType(null);
        } else {
          _result.setControlType(_cursor.getInt(_cursorIndexOfControlType));
        }
        final boolean _tmp_7;
        _tmp_7 = _cursor.getInt(_cursorIndexOfCreatedOffline) != 0;
        _result.setCreatedOffline(_tmp_7);
        final boolean _tmp_8;
        _tmp_8 = _cursor.getInt(_cursorIndexOfUpdatedOffline) != 0;
        _result.setUpdatedOffline(_tmp_8);
        if (_cursor.isNull(_cursorIndexOfDeletedOfflineFrom)) {
          _result.setDeletedOfflineFrom(null);
        } else {
          _result.setDeletedOfflineFrom(_cursor.getLong(_cursorIndexOfDeletedOfflineFrom));
        }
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
  public Object fetchGeneratorById(final long sysId, final Long deletedOfflineFrom,
      final Continuation<? super Generator> $completion) {
    // Suspending counterpart of fetchGeneratorsById with the same SQL and bindings. The statement
    // is bound here, on the caller's thread, before the work is handed off.
    final String _sql = "SELECT * FROM generators where sysId = ?  AND deletedOfflineFrom IS ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, sysId);
    _argIndex = 2;
    if (deletedOfflineFrom == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, deletedOfflineFrom);
    }
    // Room creates a cancellation signal for this query and cancels it if the calling coroutine is
    // cancelled while waiting.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // Runs the Callable on Room's query executor outside a transaction. The return type is Object
    // because, under the Kotlin continuation convention, it is either the Generator or a
    // suspension marker, with the real result delivered through $completion.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Generator>() {
      @Override
      public Generator call() throws Exception {
        // This body runs off the caller's thread, so there is no assertNotSuspendingTransaction
        // check here as in the blocking methods.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfSysId = CursorUtil.getColumnIndexOrThrow(_cursor, "sysId");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfManufacturer = CursorUtil.getColumnIndexOrThrow(_cursor, "manufacturer");
          final int _cursorIndexOfModel = CursorUtil.getColumnIndexOrThrow(_cursor, "model");
          final int _cursorIndexOfMaxContGenAmps = CursorUtil.getColumnIndexOrThrow(_cursor, "maxContGenAmps");
          final int _cursorIndexOfMaxGenEfficiency = CursorUtil.getColumnIndexOrThrow(_cursor, "maxGenEfficiency");
          final int _cursorIndexOfMinGenEfficiency = CursorUtil.getColumnIndexOrThrow(_cursor, "minGenEfficiency");
          final int _cursorIndexOfNamplateRating = CursorUtil.getColumnIndexOrThrow(_cursor, "namplateRating");
          final int _cursorIndexOfGeneratorType = CursorUtil.getColumnIndexOrThrow(_cursor, "generatorType");
          final int _cursorIndexOfStartType = CursorUtil.getColumnIndexOrThrow(_cursor, "startType");
          final int _cursorIndexOfWarmUpMins = CursorUtil.getColumnIndexOrThrow(_cursor, "warmUpMins");
          final int _cursorIndexOfCoolDownMins = CursorUtil.getColumnIndexOrThrow(_cursor, "coolDownMins");
          final int _cursorIndexOfExerciseConfig = CursorUtil.getColumnIndexOrThrow(_cursor, "exerciseConfig");
          final int _cursorIndexOfDefaultSoc = CursorUtil.getColumnIndexOrThrow(_cursor, "defaultSoc");
          final int _cursorIndexOfSchedule = CursorUtil.getColumnIndexOrThrow(_cursor, "schedule");
          final int _cursorIndexOfMaxSocBeforeQuietTime = CursorUtil.getColumnIndexOrThrow(_cursor, "maxSocBeforeQuietTime");
          final int _cursorIndexOfEnableAutostart = CursorUtil.getColumnIndexOrThrow(_cursor, "enableAutostart");
          final int _cursorIndexOfChargeFromGen = CursorUtil.getColumnIndexOrThrow(_cursor, "chargeFromGen");
          final int _cursorIndexOfIsSuspended = CursorUtil.getColumnIndexOrThrow(_cursor, "isSuspended");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfControlType = CursorUtil.getColumnIndexOrThrow(_cursor, "controlType");
          final int _cursorIndexOfCreatedOffline = CursorUtil.getColumnIndexOrThrow(_cursor, "createdOffline");
          final int _cursorIndexOfUpdatedOffline = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedOffline");
          final int _cursorIndexOfDeletedOfflineFrom = CursorUtil.getColumnIndexOrThrow(_cursor, "deletedOfflineFrom");
          final Generator _result;
          if (_cursor.moveToFirst()) {
            _result = new Generator();
            _result.setSysId(_cursor.getLong(_cursorIndexOfSysId));
            if (_cursor.isNull(_cursorIndexOfId)) {
              _result.setId(null);
            } else {
              _result.setId(_cursor.getString(_cursorIndexOfId));
            }
            if (_cursor.isNull(_cursorIndexOfManufacturer)) {
              _result.setManufacturer(null);
            } else {
              _result.setManufacturer(_cursor.getString(_cursorIndexOfManufacturer));
            }
            if (_cursor.isNull(_cursorIndexOfModel)) {
              _result.setModel(null);
            } else {
              _result.setModel(_cursor.getString(_cursorIndexOfModel));
            }
            if (_cursor.isNull(_cursorIndexOfMaxContGenAmps)) {
              _result.setMaxContGenAmps(null);
            } else {
              _result.setMaxContGenAmps(_cursor.getFloat(_cursorIndexOfMaxContGenAmps));
            }
            if (_cursor.isNull(_cursorIndexOfMaxGenEfficiency)) {
              _result.setMaxGenEfficiency(null);
            } else {
              _result.setMaxGenEfficiency(_cursor.getInt(_cursorIndexOfMaxGenEfficiency));
            }
            if (_cursor.isNull(_cursorIndexOfMinGenEfficiency)) {
              _result.setMinGenEfficiency(null);
            } else {
              _result.setMinGenEfficiency(_cursor.getInt(_cursorIndexOfMinGenEfficiency));
            }
            if (_cursor.isNull(_cursorIndexOfNamplateRating)) {
              _result.setNamplateRating(null);
            } else {
              _result.setNamplateRating(_cursor.getFloat(_cursorIndexOfNamplateRating));
            }
            if (_cursor.isNull(_cursorIndexOfGeneratorType)) {
              _result.setGeneratorType(null);
            } else {
              _result.setGeneratorType(_cursor.getString(_cursorIndexOfGeneratorType));
            }
            if (_cursor.isNull(_cursorIndexOfStartType)) {
              _result.setStartType(null);
            } else {
              _result.setStartType(_cursor.getString(_cursorIndexOfStartType));
            }
            if (_cursor.isNull(_cursorIndexOfWarmUpMins)) {
              _result.setWarmUpMins(null);
            } else {
              _result.setWarmUpMins(_cursor.getInt(_cursorIndexOfWarmUpMins));
            }
            if (_cursor.isNull(_cursorIndexOfCoolDownMins)) {
              _result.setCoolDownMins(null);
            } else {
              _result.setCoolDownMins(_cursor.getInt(_cursorIndexOfCoolDownMins));
            }
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfExerciseConfig)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfExerciseConfig);
            }
            _result.setExerciseConfig(__exerciseConfigConverter.fromString(_tmp));
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfDefaultSoc)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfDefaultSoc);
            }
            _result.setDefaultSoc(__defaultSOCConverter.fromString(_tmp_1));
            final String _tmp_2;
            if (_cursor.isNull(_cursorIndexOfSchedule)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(_cursorIndexOfSchedule);
            }
            _result.setSchedule(__scheduleConverter.fromString(_tmp_2));
            final boolean _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfMaxSocBeforeQuietTime) != 0;
            _result.setMaxSocBeforeQuietTime(_tmp_3);
            final boolean _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfEnableAutostart) != 0;
            _result.setEnableAutostart(_tmp_4);
            final boolean _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfChargeFromGen) != 0;
            _result.setChargeFromGen(_tmp_5);
            final boolean _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfIsSuspended) != 0;
            _result.setSuspended(_tmp_6);
            if (_cursor.isNull(_cursorIndexOfStatus)) {
              _result.setStatus(null);
            } else {
              _result.setStatus(_cursor.getString(_cursorIndexOfStatus));
            }
            if (_cursor.isNull(_cursorIndexOfControlType)) {
              _result.setControlType(null);
            } else {
              _result.setControlType(_cursor.getInt(_cursorIndexOfControlType));
            }
            final boolean _tmp_7;
            _tmp_7 = _cursor.getInt(_cursorIndexOfCreatedOffline) != 0;
            _result.setCreatedOffline(_tmp_7);
            final boolean _tmp_8;
            _tmp_8 = _cursor.getInt(_cursorIndexOfUpdatedOffline) != 0;
            _result.setUpdatedOffline(_tmp_8);
            if (_cursor.isNull(_cursorIndexOfDeletedOfflineFrom)) {
              _result.setDeletedOfflineFrom(null);
            } else {
              _result.setDeletedOfflineFrom(_cursor.getLong(_cursorIndexOfDeletedOfflineFrom));
            }
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          // The pooled statement is released inside the Callable after the cursor closes, because
          // the statement acquired on the caller's thread is only used once the executor runs the
          // query.
          _statement.release();
        }
      }
    }, $completion);
  }

  // Returns an empty list, so the database builder needs no converter instances for this DAO; the
  // three converters are created directly in the fields above.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
