/*
 * Stores and reads rows of the `PcsSetting` table through Room. The constructor builds one
 * insertion adapter that binds seven fields into an `INSERT OR REPLACE` statement. Three fields
 * pass through converter objects into strings, and two nullable flags become 1, 0 or NULL.
 * `insertPcs` (suspending) and `insert` (blocking) both write through that adapter inside a
 * transaction. The two queries match `serialNumber` with `LIKE` and rebuild `PcsSettingData`
 * objects using the same converter instances, so the write and read sides stay symmetric. The
 * database handle and converters are created once per DAO and shared by every method.
 */
package com.dalvaza.installer.model.local.database;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.dalvaza.installer.model.data.PcsSettingData;
import com.dalvaza.installer.model.local.database.envoySystem.Converters;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

@SuppressWarnings({"unchecked", "deprecation"})
public final class PcsSettingDao_Impl implements PcsSettingDao {
  // Database handle used for every transaction, query and the insertion adapter.
  private final RoomDatabase __db;

  // Built once in the constructor and reused by both insert methods, so the SQL text and binding
  // order live in one place.
  private final EntityInsertionAdapter<PcsSettingData> __insertionAdapterOfPcsSettingData;

  // One converter instance per string-encoded column. Writes call `fromArrayList` and reads call
  // `fromString` on the same object, so changing a converter's format changes both directions at
  // once.
  private final Converters.EnchargeOversubscriptionConverter __enchargeOversubscriptionConverter = new Converters.EnchargeOversubscriptionConverter();

  private final Converters.MainPanelCompatibilityConverter __mainPanelCompatibilityConverter = new Converters.MainPanelCompatibilityConverter();

  private final Converters.PvOversubscriptionConverter __pvOversubscriptionConverter = new Converters.PvOversubscriptionConverter();

  public PcsSettingDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPcsSettingData = new EntityInsertionAdapter<PcsSettingData>(__db) {
      @Override
      public String createQuery() {
        // On a constraint conflict the existing row is replaced instead of an error being raised.
        // The column order here fixes parameter indexes 1 to 7, which `bind` must follow exactly.
        return "INSERT OR REPLACE INTO `PcsSetting` (`enchargeOversubscription`,`id`,`mainPanelCompatibility`,`pvOversubscription`,`serialNumber`,`createdOffline`,`updatedOffline`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, PcsSettingData value) {
        // Whatever string the converter returns is stored. A null result is written as SQL NULL
        // rather than as text.
        final String _tmp = __enchargeOversubscriptionConverter.fromArrayList(value.getEnchargeOversubscription());
        if (_tmp == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, _tmp);
        }
        // The id is bound as a long when present. A null id binds NULL, leaving its handling to
        // the table definition.
        if (value.getId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindLong(2, value.getId());
        }
        final String _tmp_1 = __mainPanelCompatibilityConverter.fromArrayList(value.getMainPanelCompatibility());
        if (_tmp_1 == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, _tmp_1);
        }
        final String _tmp_2 = __pvOversubscriptionConverter.fromArrayList(value.getPvOversubscription());
        if (_tmp_2 == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, _tmp_2);
        }
        if (value.getSerialNumber() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, value.getSerialNumber());
        }
        // The nullable Boolean keeps three states in the column: TRUE is bound as 1, FALSE as 0,
        // and null as NULL. The offline query relies on the value being exactly 1.
        final Integer _tmp_3;
        if (value.getCreatedOffline() == null) {
          _tmp_3 = null;
        } else {
          _tmp_3 = value.getCreatedOffline() ? 1 : 0;
        }
        if (_tmp_3 == null) {
          statement.bindNull(6);
        } else {
          statement.bindLong(6, _tmp_3);
        }
        // The same three-state mapping as `createdOffline`, written to parameter 7.
        final Integer _tmp_4;
        if (value.getUpdatedOffline() == null) {
          _tmp_4 = null;
        } else {
          _tmp_4 = value.getUpdatedOffline() ? 1 : 0;
        }
        if (_tmp_4 == null) {
          statement.bindNull(7);
        } else {
          statement.bindLong(7, _tmp_4);
        }
      }
    };
  }

  // Suspending variant. `CoroutinesRoom.execute` runs the callable on Room's coroutine executor in
  // transaction mode, then resumes `$completion` with `Unit` or with the thrown exception.
  @Override
  public Object insertPcs(final PcsSettingData pcsSettingItem,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // `setTransactionSuccessful` is reached only if the insert does not throw.
        // `endTransaction` in `finally` then commits, or else rolls the insert back.
        __db.beginTransaction();
        try {
          __insertionAdapterOfPcsSettingData.insert(pcsSettingItem);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public void insert(final PcsSettingData pcsSettingItem) {
    // Blocking variant. It throws if called inside a suspending transaction, so callers on a
    // coroutine should use `insertPcs` instead.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfPcsSettingData.insert(pcsSettingItem);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<PcsSettingData> fetchPcsDetailBySysIdOffline(final String mSysId) {
    // `LIKE` treats `%` and `_` in the argument as wildcards. Only rows with either flag stored as
    // exactly 1 are returned, which matches the 1/0 values `bind` writes.
    final String _sql = "SELECT * FROM PcsSetting WHERE serialNumber LIKE ? AND (createdOffline = 1 OR updatedOffline = 1)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null argument binds NULL. `serialNumber LIKE NULL` is never true, so the result is an
    // empty list.
    if (mSysId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, mSysId);
    }
    __db.assertNotSuspendingTransaction();
    // The cursor is read in place, without copying into memory and without a cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are resolved by name once, before the row loop. A missing column throws
      // before any row is read.
      final int _cursorIndexOfEnchargeOversubscription = CursorUtil.getColumnIndexOrThrow(_cursor, "enchargeOversubscription");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfMainPanelCompatibility = CursorUtil.getColumnIndexOrThrow(_cursor, "mainPanelCompatibility");
      final int _cursorIndexOfPvOversubscription = CursorUtil.getColumnIndexOrThrow(_cursor, "pvOversubscription");
      final int _cursorIndexOfSerialNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "serialNumber");
      final int _cursorIndexOfCreatedOffline = CursorUtil.getColumnIndexOrThrow(_cursor, "createdOffline");
      final int _cursorIndexOfUpdatedOffline = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedOffline");
      // Sized from the row count. When no row matches, an empty list is returned, never null.
      final List<PcsSettingData> _result = new ArrayList<PcsSettingData>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final PcsSettingData _item;
        _item = new PcsSettingData();
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfEnchargeOversubscription)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfEnchargeOversubscription);
        }
        // The stored text, or null, is handed to the converter. Its result for null input is up to
        // the converter.
        _item.setEnchargeOversubscription(__enchargeOversubscriptionConverter.fromString(_tmp));
        final Integer _tmp_1;
        // Read as a boxed Integer, so a NULL id stays null instead of becoming 0.
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfId);
        }
        _item.setId(_tmp_1);
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfMainPanelCompatibility)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfMainPanelCompatibility);
        }
        _item.setMainPanelCompatibility(__mainPanelCompatibilityConverter.fromString(_tmp_2));
        final String _tmp_3;
        if (_cursor.isNull(_cursorIndexOfPvOversubscription)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getString(_cursorIndexOfPvOversubscription);
        }
        _item.setPvOversubscription(__pvOversubscriptionConverter.fromString(_tmp_3));
        final String _tmp_4;
        if (_cursor.isNull(_cursorIndexOfSerialNumber)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getString(_cursorIndexOfSerialNumber);
        }
        _item.setSerialNumber(_tmp_4);
        final Integer _tmp_5;
        if (_cursor.isNull(_cursorIndexOfCreatedOffline)) {
          _tmp_5 = null;
        } else {
          _tmp_5 = _cursor.getInt(_cursorIndexOfCreatedOffline);
        }
        // Any nonzero value reads back as true. For example, 1 gives true, 0 gives false, and NULL
        // gives null.
        final Boolean _tmp_6;
        if (_tmp_5 == null) {
          _tmp_6 = null;
        } else {
          _tmp_6 = _tmp_5 != 0;
        }
        _item.setCreatedOffline(_tmp_6);
        final Integer _tmp_7;
        if (_cursor.isNull(_cursorIndexOfUpdatedOffline)) {
          _tmp_7 = null;
        } else {
          _tmp_7 = _cursor.getInt(_cursorIndexOfUpdatedOffline);
        }
        final Boolean _tmp_8;
        if (_tmp_7 == null) {
          _tmp_8 = null;
        } else {
          _tmp_8 = _tmp_7 != 0;
        }
        _item.setUpdatedOffline(_tmp_8);
        // Each cursor row becomes one new object. Rows keep the order SQLite returned them in,
        // since the query has no `ORDER BY`.
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the statement is released. Both happen even if mapping a row
      // throws.
      _cursor.close();
      // Returns the query object to Room's shared pool, so `_statement` must not be touched after
      // this line.
      _statement.release();
    }
  }

  @Override
  public PcsSettingData getPcsDetail(final String serialNumber) {
    // Same `LIKE` match as the offline query but with no flag filter. Several rows may match, and
    // only the first is kept.
    final String _sql = "SELECT * FROM PcsSetting WHERE serialNumber LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (serialNumber == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, serialNumber);
    }
    __db.assertNotSuspendingTransaction();
    // Same in-place cursor read as the list query.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfEnchargeOversubscription = CursorUtil.getColumnIndexOrThrow(_cursor, "enchargeOversubscription");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfMainPanelCompatibility = CursorUtil.getColumnIndexOrThrow(_cursor, "mainPanelCompatibility");
      final int _cursorIndexOfPvOversubscription = CursorUtil.getColumnIndexOrThrow(_cursor, "pvOversubscription");
      final int _cursorIndexOfSerialNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "serialNumber");
      final int _cursorIndexOfCreatedOffline = CursorUtil.getColumnIndexOrThrow(_cursor, "createdOffline");
      final int _cursorIndexOfUpdatedOffline = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedOffline");
      final PcsSettingData _result;
      // Maps only the first row. With no `ORDER BY`, which row comes first among several matches
      // is left to SQLite.
      if (_cursor.moveToFirst()) {
        _result = new PcsSettingData();
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfEnchargeOversubscription)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfEnchargeOversubscription);
        }
        // Decoded with the same converter instance that encoded it in `bind`.
        _result.setEnchargeOversubscription(__enchargeOversubscriptionConverter.fromString(_tmp));
        final Integer _tmp_1;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfId);
        }
        _result.setId(_tmp_1);
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfMainPanelCompatibility)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfMainPanelCompatibility);
        }
        _result.setMainPanelCompatibility(__mainPanelCompatibilityConverter.fromString(_tmp_2));
        final String _tmp_3;
        if (_cursor.isNull(_cursorIndexOfPvOversubscription)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getString(_cursorIndexOfPvOversubscription);
        }
        _result.setPvOversubscription(__pvOversubscriptionConverter.fromString(_tmp_3));
        final String _tmp_4;
        if (_cursor.isNull(_cursorIndexOfSerialNumber)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getString(_cursorIndexOfSerialNumber);
        }
        _result.setSerialNumber(_tmp_4);
        final Integer _tmp_5;
        if (_cursor.isNull(_cursorIndexOfCreatedOffline)) {
          _tmp_5 = null;
        } else {
          _tmp_5 = _cursor.getInt(_cursorIndexOfCreatedOffline);
        }
        final Boolean _tmp_6;
        if (_tmp_5 == null) {
          _tmp_6 = null;
        } else {
          // Nonzero means true. NULL stays null, keeping the three states written by `bind`.
          _tmp_6 = _tmp_5 != 0;
        }
        _result.setCreatedOffline(_tmp_6);
        final Integer _tmp_7;
        if (_cursor.isNull(_cursorIndexOfUpdatedOffline)) {
          _tmp_7 = null;
        } else {
          _tmp_7 = _cursor.getInt(_cursorIndexOfUpdatedOffline);
        }
        final Boolean _tmp_8;
        if (_tmp_7 == null) {
          _tmp_8 = null;
        } else {
          _tmp_8 = _tmp_7 != 0;
        }
        _result.setUpdatedOffline(_tmp_8);
      } else {
        // No matching row, including a null `serialNumber` argument, yields null, so callers must
        // check for it.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Reports an empty list, meaning this DAO needs no converters supplied from outside. It
  // constructs its three converters itself in field initializers.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
