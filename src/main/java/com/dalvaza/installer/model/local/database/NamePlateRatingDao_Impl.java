/*
 * Provides Room-based storage for rows of the name_plate_rating table: a bulk insert, a delete of
 * every row, and a lookup of one row by country. The constructor builds an insertion adapter and a
 * shared DELETE statement once over the given RoomDatabase. The two continuation-taking methods
 * pass Callables to CoroutinesRoom.execute, and each Callable runs inside its own transaction. The
 * country lookup blocks on the calling thread and maps the first matching cursor row onto a
 * NamePlateRating, or returns null. Nullable fields are written and read as SQL NULL rather than a
 * default, and the Boolean flag is stored as 1 or 0.
 */
package com.dalvaza.installer.model.local.database;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.dalvaza.installer.model.data.NamePlateRating;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

@SuppressWarnings({"unchecked", "deprecation"})
public final class NamePlateRatingDao_Impl implements NamePlateRatingDao {
  // Database that every statement and transaction in this class runs against.
  private final RoomDatabase __db;

  // Built once and reused for every bulk insert, so the INSERT text is prepared only when the
  // adapter needs it.
  private final EntityInsertionAdapter<NamePlateRating> __insertionAdapterOfNamePlateRating;

  // Holds the DELETE statement across calls; a caller must acquire it and release it when done.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllNamePlateRating;

  public NamePlateRatingDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfNamePlateRating = new EntityInsertionAdapter<NamePlateRating>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) binds NULL instead of an id of 0, so the database supplies the id for such
        // an entity. OR ABORT makes a constraint clash, such as an existing non-zero id, fail the
        // statement with an exception.
        return "INSERT OR ABORT INTO `name_plate_rating` (`id`,`country`,`batteryType`,`derateNpRating`,`pcsType`,`currentLimit`,`activePcuCount`,`mainFuseRating`,`gridVoltage`,`milUnit`,`minMilA`,`maxMilA`,`biDirectional`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, NamePlateRating value) {
        // The id is bound unconditionally as a long. Placeholder positions 1 to 13 must stay in
        // the same order as the column list in the INSERT.
        stmt.bindLong(1, value.getId());
        if (value.getCountry() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getCountry());
        }
        if (value.getBatteryType() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getBatteryType());
        }
        if (value.getDerateNpRating() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindDouble(4, value.getDerateNpRating());
        }
        if (value.getPcsType() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.getPcsType());
        }
        if (value.getCurrentLimit() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.getCurrentLimit());
        }
        if (value.getActivePcuCount() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.getActivePcuCount());
        }
        if (value.getMainFuseRating() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindDouble(8, value.getMainFuseRating());
        }
        if (value.getGridVoltage() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindDouble(9, value.getGridVoltage());
        }
        if (value.getMilUnit() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getMilUnit());
        }
        if (value.getMinMilA() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindDouble(11, value.getMinMilA());
        }
        if (value.getMaxMilA() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindDouble(12, value.getMaxMilA());
        }
        // Maps the Boolean to true → 1 and false → 0, and keeps null as NULL, so the column can
        // still tell "unset" apart from false.
        final Integer _tmp;
        if (value.getBiDirectional() == null) {
          _tmp = null;
        } else {
          _tmp = value.getBiDirectional() ? 1 : 0;
        }
        if (_tmp == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindLong(13, _tmp);
        }
      }
    };
    // One compiled DELETE is shared by calls to deleteAllNamePlateRating through acquire and
    // release.
    this.__preparedStmtOfDeleteAllNamePlateRating = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM name_plate_rating";
        return _query;
      }
    };
  }

  @Override
  public Object insertNamePlateRating(final List<NamePlateRating> gridConnectionOptions,
      final Continuation<? super Unit> $completion) {
    // The Object return follows the suspend-function calling convention. Passing true asks Room to
    // run the Callable as transactional work.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The whole list is inserted in one transaction. If one row aborts, for example on a
        // duplicate id, the rows already written from the same list are rolled back as well.
        __db.beginTransaction();
        try {
          __insertionAdapterOfNamePlateRating.insert(gridConnectionOptions);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          // endTransaction commits only if setTransactionSuccessful was reached. If the insert
          // throws, the work is rolled back.
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteAllNamePlateRating(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The statement is acquired before the transaction starts and is handed back in the
        // finally block, so it is released even when the delete fails.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllNamePlateRating.acquire();
        __db.beginTransaction();
        try {
          // The count of deleted rows is discarded, so an empty table and a full one give the same
          // result.
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfDeleteAllNamePlateRating.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public NamePlateRating getNamePlateRatingForCountry(final String country) {
    // If country is null, the clause becomes country = NULL, which SQL never treats as true, so
    // rows with a null country are never returned.
    final String _sql = "SELECT * FROM name_plate_rating WHERE country = ?";
    // The query object comes from Room's pool sized for one argument, and it goes back to the pool
    // in the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (country == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, country);
    }
    // This lookup blocks the calling thread, so Room checks that it is not being called from
    // inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    // The two trailing arguments ask for no cursor copy and no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Each index is resolved by name, so a schema without one of these columns throws here
      // before any row is read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfCountry = CursorUtil.getColumnIndexOrThrow(_cursor, "country");
      final int _cursorIndexOfBatteryType = CursorUtil.getColumnIndexOrThrow(_cursor, "batteryType");
      final int _cursorIndexOfDerateNpRating = CursorUtil.getColumnIndexOrThrow(_cursor, "derateNpRating");
      final int _cursorIndexOfPcsType = CursorUtil.getColumnIndexOrThrow(_cursor, "pcsType");
      final int _cursorIndexOfCurrentLimit = CursorUtil.getColumnIndexOrThrow(_cursor, "currentLimit");
      final int _cursorIndexOfActivePcuCount = CursorUtil.getColumnIndexOrThrow(_cursor, "activePcuCount");
      final int _cursorIndexOfMainFuseRating = CursorUtil.getColumnIndexOrThrow(_cursor, "mainFuseRating");
      final int _cursorIndexOfGridVoltage = CursorUtil.getColumnIndexOrThrow(_cursor, "gridVoltage");
      final int _cursorIndexOfMilUnit = CursorUtil.getColumnIndexOrThrow(_cursor, "milUnit");
      final int _cursorIndexOfMinMilA = CursorUtil.getColumnIndexOrThrow(_cursor, "minMilA");
      final int _cursorIndexOfMaxMilA = CursorUtil.getColumnIndexOrThrow(_cursor, "maxMilA");
      final int _cursorIndexOfBiDirectional = CursorUtil.getColumnIndexOrThrow(_cursor, "biDirectional");
      final NamePlateRating _result;
      // Only the first row is used. With several rows for one country, the others are ignored, and
      // without ORDER BY it is not defined which row comes first.
      if (_cursor.moveToFirst()) {
        _result = new NamePlateRating();
        // id has no null check; a NULL id would come back as 0 from getInt.
        _result.setId(_cursor.getInt(_cursorIndexOfId));
        if (_cursor.isNull(_cursorIndexOfCountry)) {
          _result.setCountry(null);
        } else {
          _result.setCountry(_cursor.getString(_cursorIndexOfCountry));
        }
        if (_cursor.isNull(_cursorIndexOfBatteryType)) {
          _result.setBatteryType(null);
        } else {
          _result.setBatteryType(_cursor.getString(_cursorIndexOfBatteryType));
        }
        if (_cursor.isNull(_cursorIndexOfDerateNpRating)) {
          _result.setDerateNpRating(null);
        } else {
          _result.setDerateNpRating(_cursor.getFloat(_cursorIndexOfDerateNpRating));
        }
        if (_cursor.isNull(_cursorIndexOfPcsType)) {
          _result.setPcsType(null);
        } else {
          _result.setPcsType(_cursor.getInt(_cursorIndexOfPcsType));
        }
        if (_cursor.isNull(_cursorIndexOfCurrentLimit)) {
          _result.setCurrentLimit(null);
        } else {
          _result.setCurrentLimit(_cursor.getInt(_cursorIndexOfCurrentLimit));
        }
        if (_cursor.isNull(_cursorIndexOfActivePcuCount)) {
          _result.setActivePcuCount(null);
        } else {
          _result.setActivePcuCount(_cursor.getInt(_cursorIndexOfActivePcuCount));
        }
        if (_cursor.isNull(_cursorIndexOfMainFuseRating)) {
          _result.setMainFuseRating(null);
        } else {
          _result.setMainFuseRating(_cursor.getDouble(_cursorIndexOfMainFuseRating));
        }
        if (_cursor.isNull(_cursorIndexOfGridVoltage)) {
          _result.setGridVoltage(null);
        } else {
          _result.setGridVoltage(_cursor.getFloat(_cursorIndexOfGridVoltage));
        }
        if (_cursor.isNull(_cursorIndexOfMilUnit)) {
          _result.setMilUnit(null);
        } else {
          _result.setMilUnit(_cursor.getString(_cursorIndexOfMilUnit));
        }
        if (_cursor.isNull(_cursorIndexOfMinMilA)) {
          _result.setMinMilA(null);
        } else {
          _result.setMinMilA(_cursor.getDouble(_cursorIndexOfMinMilA));
        }
        if (_cursor.isNull(_cursorIndexOfMaxMilA)) {
          _result.setMaxMilA(null);
        } else {
          _result.setMaxMilA(_cursor.getDouble(_cursorIndexOfMaxMilA));
        }
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfBiDirectional)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfBiDirectional);
        }
        final Boolean _tmp_1;
        if (_tmp == null) {
          _tmp_1 = null;
        } else {
          // Any non-zero integer reads as true, so a stored 2 gives true and 0 gives false. NULL
          // stays null.
          _tmp_1 = _tmp != 0;
        }
        _result.setBiDirectional(_tmp_1);
      } else {
        // When no row matches the country, null is returned and no entity is built.
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the query returned to the pool even if a column lookup or a read
      // throws.
      _cursor.close();
      _statement.release();
    }
  }

  // The empty list tells Room that this class uses no type converters.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
