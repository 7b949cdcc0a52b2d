/*
 * Implements the DAO for the AggregatePelSettings table on top of a Room database. Both insert
 * methods share one INSERT OR REPLACE adapter, so a row whose key already exists is replaced.
 * Before writing, the adapter turns pelSettings into a string through the converter, turns Boolean
 * flags into 1 or 0, and binds nulls as SQL NULL. The two queries match the serial number with
 * LIKE and rebuild each row through the same converter and the reverse flag mapping. The blocking
 * methods refuse to run inside a suspending transaction.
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

import com.dalvaza.installer.model.data.AggregatePelSettingsData;
import com.dalvaza.installer.model.local.database.envoySystem.Converters;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class AggregatePelSettingsDao_Impl implements AggregatePelSettingsDao {
    private final RoomDatabase __db;

    /**
     * The same converter serves both bind and the reads. A stored row comes back equal only if
     * fromString reverses fromArrayList.
     */
    private final Converters.AggregatePelSettingsConverter __aggregatePelSettingsConverter = new Converters.AggregatePelSettingsConverter();

    private final EntityInsertionAdapter<AggregatePelSettingsData> __insertionAdapterOfAggregatePelSettingsData;

    public AggregatePelSettingsDao_Impl(RoomDatabase database) {
        this.__db = database;
        // The adapter is created once per DAO and compiles its statement from createQuery.
        this.__insertionAdapterOfAggregatePelSettingsData = new EntityInsertionAdapter<AggregatePelSettingsData>(database) {
            @Override
            public String createQuery() {
                // The column order in this list fixes the bind indexes 1 to 5 used in bind below.
                // Reordering one without the other stores values in the wrong columns.
                return "INSERT OR REPLACE INTO `AggregatePelSettings` (`pelSettings`,`id`,`serialNumber`,`createdOffline`,`updatedOffline`) VALUES (?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, AggregatePelSettingsData value) {
                // The converter may return null, and null is written as SQL NULL rather than as a
                // string.
                String _tmp = __aggregatePelSettingsConverter.fromArrayList(value.getPelSettings());
                if (_tmp == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, _tmp);
                }
                // A null id is bound as NULL. Whether the database then assigns a key depends on
                // the table's schema.
                if (value.getId() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindLong(2, value.getId());
                }
                if (value.getSerialNumber() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getSerialNumber());
                }
                // Maps the flag to 0 or 1 and keeps null as null. For example, true becomes 1 and
                // null becomes NULL.
                final Integer _tmp_1;
                if (value.getCreatedOffline() == null) {
                    _tmp_1 = null;
                } else {
                    _tmp_1 = value.getCreatedOffline() ? 1 : 0;
                }
                if (_tmp_1 == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindLong(4, _tmp_1);
                }
                final Integer _tmp_2;
                if (value.getUpdatedOffline() == null) {
                    _tmp_2 = null;
                } else {
                    _tmp_2 = value.getUpdatedOffline() ? 1 : 0;
                }
                if (_tmp_2 == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindLong(5, _tmp_2);
                }
            }
        };
    }

    /**
     * Blocking insert. The assertion throws if the caller is inside a suspending transaction. If
     * the adapter throws before setTransactionSuccessful, endTransaction in finally rolls the
     * write back.
     */
    @Override
    public void insert(final AggregatePelSettingsData aggregatePelSettings) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfAggregatePelSettingsData.insert(aggregatePelSettings);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public Object insertAggregatePel(final AggregatePelSettingsData aggregatePelSettingsData,
            Continuation<? super Unit> continuation) {
        // With inTransaction set to true, Room runs the callable on its transaction dispatcher and
        // resumes the continuation with Unit.
        return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                // Uses the same begin, mark successful and end sequence as the blocking insert, so
                // a failed insert leaves nothing committed.
                __db.beginTransaction();
                try {
                    __insertionAdapterOfAggregatePelSettingsData.insert(aggregatePelSettingsData);
                    __db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    __db.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public AggregatePelSettingsData getAggregatePelDetail(String serialNumber) {
        // LIKE makes % and _ in serialNumber act as wildcards. SQLite's default LIKE also ignores
        // ASCII case, so "abc" matches "ABC". A null argument makes the comparison NULL, so no row
        // matches and the method returns null.
        final String _sql = "SELECT * FROM AggregatePelSettings WHERE serialNumber LIKE ?";
        // The statement comes from Room's pool with one argument slot and goes back to the pool in
        // finally.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (serialNumber == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, serialNumber);
        }
        __db.assertNotSuspendingTransaction();
        // The query runs directly on the database, without copying the cursor and without a
        // cancellation signal.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Each lookup throws if the column name is absent from the result, so these names must
            // match the table schema.
            final int _cursorIndexOfPelSettings = CursorUtil.getColumnIndexOrThrow(_cursor, "pelSettings");
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfSerialNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "serialNumber");
            final int _cursorIndexOfCreatedOffline = CursorUtil.getColumnIndexOrThrow(_cursor, "createdOffline");
            final int _cursorIndexOfUpdatedOffline = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedOffline");
            final AggregatePelSettingsData _result;
            // Only the first matching row is read; rows after it are ignored. An empty result
            // returns null.
            if (_cursor.moveToFirst()) {
                final AggregatePelSettingsData.PelSettings _tmpPelSettings;
                final String _tmp;
                if (_cursor.isNull(_cursorIndexOfPelSettings)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getString(_cursorIndexOfPelSettings);
                }
                // The converter also receives null when the column is NULL, so the converter
                // decides how a missing value is read back.
                _tmpPelSettings = __aggregatePelSettingsConverter.fromString(_tmp);
                final Integer _tmpId;
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _tmpId = null;
                } else {
                    _tmpId = _cursor.getInt(_cursorIndexOfId);
                }
                final String _tmpSerialNumber;
                if (_cursor.isNull(_cursorIndexOfSerialNumber)) {
                    _tmpSerialNumber = null;
                } else {
                    _tmpSerialNumber = _cursor.getString(_cursorIndexOfSerialNumber);
                }
                final Boolean _tmpCreatedOffline;
                final Integer _tmp_1;
                if (_cursor.isNull(_cursorIndexOfCreatedOffline)) {
                    _tmp_1 = null;
                } else {
                    _tmp_1 = _cursor.getInt(_cursorIndexOfCreatedOffline);
                }
                if (_tmp_1 == null) {
                    _tmpCreatedOffline = null;
                } else {
                    // Any non-zero integer counts as true; for example, a stored 2 reads as true.
                    _tmpCreatedOffline = _tmp_1 != 0;
                }
                final Boolean _tmpUpdatedOffline;
                final Integer _tmp_2;
                if (_cursor.isNull(_cursorIndexOfUpdatedOffline)) {
                    _tmp_2 = null;
                } else {
                    _tmp_2 = _cursor.getInt(_cursorIndexOfUpdatedOffline);
                }
                if (_tmp_2 == null) {
                    _tmpUpdatedOffline = null;
                } else {
                    _tmpUpdatedOffline = _tmp_2 != 0;
                }
                // The arguments follow the data class constructor order, which is pelSettings, id,
                // serial number and then the two flags.
                _result = new AggregatePelSettingsData(_tmpPelSettings,_tmpId,_tmpSerialNumber,_tmpCreatedOffline,_tmpUpdatedOffline);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // Closing the cursor and releasing the statement run even when reading throws.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<AggregatePelSettingsData> fetchAggregatePelDetailBySysIdOffline(
            String serialNumber) {
        // Returns only rows flagged for offline sync. A NULL flag compares as NULL, not true. For
        // example, createdOffline NULL with updatedOffline 0 is excluded, while createdOffline 0
        // with updatedOffline 1 is included.
        final String _sql = "SELECT * FROM AggregatePelSettings WHERE serialNumber LIKE ? AND (createdOffline = 1 OR updatedOffline = 1)";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (serialNumber == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, serialNumber);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfPelSettings = CursorUtil.getColumnIndexOrThrow(_cursor, "pelSettings");
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfSerialNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "serialNumber");
            final int _cursorIndexOfCreatedOffline = CursorUtil.getColumnIndexOrThrow(_cursor, "createdOffline");
            final int _cursorIndexOfUpdatedOffline = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedOffline");
            // The list is sized from the cursor count. With no matches the method returns an empty
            // list, not null.
            final List<AggregatePelSettingsData> _result = new ArrayList<AggregatePelSettingsData>(_cursor.getCount());
            // The cursor starts before the first row, so moveToNext visits every matching row in
            // turn.
            while (_cursor.moveToNext()) {
                final AggregatePelSettingsData _item;
                final AggregatePelSettingsData.PelSettings _tmpPelSettings;
                final String _tmp;
                if (_cursor.isNull(_cursorIndexOfPelSettings)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getString(_cursorIndexOfPelSettings);
                }
                _tmpPelSettings = __aggregatePelSettingsConverter.fromString(_tmp);
                final Integer _tmpId;
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _tmpId = null;
                } else {
                    _tmpId = _cursor.getInt(_cursorIndexOfId);
                }
                final String _tmpSerialNumber;
                if (_cursor.isNull(_cursorIndexOfSerialNumber)) {
                    _tmpSerialNumber = null;
                } else {
                    _tmpSerialNumber = _cursor.getString(_cursorIndexOfSerialNumber);
                }
                final Boolean _tmpCreatedOffline;
                final Integer _tmp_1;
                if (_cursor.isNull(_cursorIndexOfCreatedOffline)) {
                    _tmp_1 = null;
                } else {
                    _tmp_1 = _cursor.getInt(_cursorIndexOfCreatedOffline);
                }
                if (_tmp_1 == null) {
                    _tmpCreatedOffline = null;
                } else {
                    _tmpCreatedOffline = _tmp_1 != 0;
                }
                final Boolean _tmpUpdatedOffline;
                final Integer _tmp_2;
                if (_cursor.isNull(_cursorIndexOfUpdatedOffline)) {
                    _tmp_2 = null;
                } else {
                    _tmp_2 = _cursor.getInt(_cursorIndexOfUpdatedOffline);
                }
                if (_tmp_2 == null) {
                    _tmpUpdatedOffline = null;
                } else {
                    _tmpUpdatedOffline = _tmp_2 != 0;
                }
                _item = new AggregatePelSettingsData(_tmpPelSettings,_tmpId,_tmpSerialNumber,_tmpCreatedOffline,_tmpUpdatedOffline);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * The empty list means Room supplies no converter instances to this DAO. The converter is
     * built in the field above instead.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
