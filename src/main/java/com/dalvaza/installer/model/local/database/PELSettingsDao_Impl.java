/*
 * Stores and reads one PELSettings row per system in the PelSettings table through Room. The
 * constructor builds an insertion adapter whose bind step maps each property onto the eight
 * placeholders of an INSERT OR REPLACE statement, turning Booleans into 1 or 0 and the relay
 * config into a string through a shared converter. insert runs that adapter inside its own
 * transaction, and getPELSettings reverses the same mapping from a cursor, using the same
 * converter to rebuild the RelayConfig. Both methods block the calling thread and first assert
 * that they are not inside a suspending transaction.
 */
package com.dalvaza.installer.model.local.database;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.dalvaza.installer.model.data.PELSettings;
import com.dalvaza.installer.model.data.RelayConfig;
import com.dalvaza.installer.model.local.database.envoySystem.Converters;

import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class PELSettingsDao_Impl implements PELSettingsDao {
    private final RoomDatabase __db;

    private final EntityInsertionAdapter<PELSettings> __insertionAdapterOfPELSettings;

    // One converter instance serves both directions: bind turns the relay config into the string
    // column and getPELSettings turns that string back, so its two methods must stay inverse of
    // each other.
    private final Converters.PELRelayConfigConverter __pELRelayConfigConverter = new Converters.PELRelayConfigConverter();

    public PELSettingsDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfPELSettings = new EntityInsertionAdapter<PELSettings>(__db) {
            @Override
            public String createQuery() {
                // INSERT OR REPLACE makes a row that clashes on a unique or key column overwrite
                // the old row instead of failing; the column order here fixes the 1-based indexes
                // used in bind.
                return "INSERT OR REPLACE INTO `PelSettings` (`systemId`,`enable`,`enableDynamicLimiting`,`exportLimit`,`installedDcCapacity`,`limitValue`,`relayConfig`,`slewRate`) VALUES (?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, PELSettings value) {
                // A null systemId is written as SQL NULL rather than a number.
                if (value.getSystemId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindLong(1, value.getSystemId());
                }
                // enable is a primitive boolean, so it is always written as 1 or 0 and has no null
                // case.
                stmt.bindLong(2, value.getEnable() ? 1L : 0L);
                // A nullable Boolean goes through a nullable Integer: true gives 1, false gives 0
                // and null stays null, which is then bound as NULL.
                final Integer _tmp;
                if (value.getEnableDynamicLimiting() == null) {
                    _tmp = null;
                } else {
                    _tmp = value.getEnableDynamicLimiting() ? 1 : 0;
                }
                if (_tmp == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindLong(3, _tmp);
                }
                final Integer _tmp_1;
                if (value.getExportLimit() == null) {
                    _tmp_1 = null;
                } else {
                    _tmp_1 = value.getExportLimit() ? 1 : 0;
                }
                if (_tmp_1 == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindLong(4, _tmp_1);
                }
                if (value.getInstalledDcCapacity() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindLong(5, value.getInstalledDcCapacity());
                }
                if (value.getLimitValue() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindLong(6, value.getLimitValue());
                }
                // Whatever the converter returns is stored as is; a null result leaves column 7
                // NULL.
                final String _tmp_2 = __pELRelayConfigConverter.fromArrayList(value.getRelayConfig());
                if (_tmp_2 == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, _tmp_2);
                }
                if (value.getSlewRate() == null) {
                    stmt.bindNull(8);
                } else {
                    // The slew rate is widened to double here and read back with getFloat, so it
                    // round-trips as a float.
                    stmt.bindDouble(8, value.getSlewRate());
                }
            }
        };
    }

    @Override
    public void insert(final PELSettings settings) {
        // The adapter insert is wrapped in a transaction, so if it throws, endTransaction runs
        // without setTransactionSuccessful and the write is rolled back.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfPELSettings.insert(settings);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public PELSettings getPELSettings(final long systemId) {
        final String _sql = "SELECT * FROM PelSettings WHERE systemId = ?";
        // The pooled query has one argument slot for systemId and must be released after use,
        // which the finally block does.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, systemId);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Columns are found by name once, so the order of SELECT * does not matter; a missing
            // column throws instead of reading the wrong index.
            final int _cursorIndexOfSystemId = CursorUtil.getColumnIndexOrThrow(_cursor, "systemId");
            final int _cursorIndexOfEnable = CursorUtil.getColumnIndexOrThrow(_cursor, "enable");
            final int _cursorIndexOfEnableDynamicLimiting = CursorUtil.getColumnIndexOrThrow(_cursor, "enableDynamicLimiting");
            final int _cursorIndexOfExportLimit = CursorUtil.getColumnIndexOrThrow(_cursor, "exportLimit");
            final int _cursorIndexOfInstalledDcCapacity = CursorUtil.getColumnIndexOrThrow(_cursor, "installedDcCapacity");
            final int _cursorIndexOfLimitValue = CursorUtil.getColumnIndexOrThrow(_cursor, "limitValue");
            final int _cursorIndexOfRelayConfig = CursorUtil.getColumnIndexOrThrow(_cursor, "relayConfig");
            final int _cursorIndexOfSlewRate = CursorUtil.getColumnIndexOrThrow(_cursor, "slewRate");
            final PELSettings _result;
            // Only the first matching row is read; when no row matches, the method returns null.
            if(_cursor.moveToFirst()) {
                final Long _tmpSystemId;
                if (_cursor.isNull(_cursorIndexOfSystemId)) {
                    _tmpSystemId = null;
                } else {
                    _tmpSystemId = _cursor.getLong(_cursorIndexOfSystemId);
                }
                final boolean _tmpEnable;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfEnable);
                // Any nonzero value reads back as true, for example 2 gives true and 0 gives
                // false.
                _tmpEnable = _tmp != 0;
                final Boolean _tmpEnableDynamicLimiting;
                final Integer _tmp_1;
                if (_cursor.isNull(_cursorIndexOfEnableDynamicLimiting)) {
                    _tmp_1 = null;
                } else {
                    _tmp_1 = _cursor.getInt(_cursorIndexOfEnableDynamicLimiting);
                }
                if (_tmp_1 == null) {
                    _tmpEnableDynamicLimiting = null;
                } else {
                    _tmpEnableDynamicLimiting = _tmp_1 != 0;
                }
                final Boolean _tmpExportLimit;
                final Integer _tmp_2;
                if (_cursor.isNull(_cursorIndexOfExportLimit)) {
                    _tmp_2 = null;
                } else {
                    _tmp_2 = _cursor.getInt(_cursorIndexOfExportLimit);
                }
                if (_tmp_2 == null) {
                    _tmpExportLimit = null;
                } else {
                    _tmpExportLimit = _tmp_2 != 0;
                }
                final Integer _tmpInstalledDcCapacity;
                if (_cursor.isNull(_cursorIndexOfInstalledDcCapacity)) {
                    _tmpInstalledDcCapacity = null;
                } else {
                    _tmpInstalledDcCapacity = _cursor.getInt(_cursorIndexOfInstalledDcCapacity);
                }
                final Integer _tmpLimitValue;
                if (_cursor.isNull(_cursorIndexOfLimitValue)) {
                    _tmpLimitValue = null;
                } else {
                    _tmpLimitValue = _cursor.getInt(_cursorIndexOfLimitValue);
                }
                final RelayConfig _tmpRelayConfig;
                final String _tmp_3;
                if (_cursor.isNull(_cursorIndexOfRelayConfig)) {
                    _tmp_3 = null;
                } else {
                    _tmp_3 = _cursor.getString(_cursorIndexOfRelayConfig);
                }
                // The converter is also called when the column is NULL, so its answer for null
                // decides the RelayConfig in that case.
                _tmpRelayConfig = __pELRelayConfigConverter.fromString(_tmp_3);
                final Float _tmpSlewRate;
                if (_cursor.isNull(_cursorIndexOfSlewRate)) {
                    _tmpSlewRate = null;
                } else {
                    _tmpSlewRate = _cursor.getFloat(_cursorIndexOfSlewRate);
                }
                _result = new PELSettings(_tmpSystemId,_tmpEnable,_tmpEnableDynamicLimiting,_tmpExportLimit,_tmpInstalledDcCapacity,_tmpLimitValue,_tmpRelayConfig,_tmpSlewRate);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // Closing the cursor and releasing the statement in finally happens even when mapping
            // a column throws.
            _cursor.close();
            _statement.release();
        }
    }

    // Returns an empty list, so no extra converter classes are declared as required here.
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
