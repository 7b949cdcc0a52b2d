/*
 * Saves and loads per-country PIM records in the pim_info table through Room, exposed as Kotlin
 * suspend functions. The constructor's insertion adapter binds country code, threshold and two
 * list columns, each list turned into a string by its own converter, and getPIMInfo reads every
 * row and runs the same converters the other way. Both methods hand a Callable and the caller's
 * Continuation to CoroutinesRoom.execute, which runs the work off the calling coroutine. The write
 * wraps the whole batch in one transaction, while the read returns all rows with no filter.
 */
package com.dalvaza.installer.model.local.database;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.dalvaza.installer.model.data.CurveInfo;
import com.dalvaza.installer.model.data.PIMCountryInfo;
import com.dalvaza.installer.model.local.database.envoySystem.Converters;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

@SuppressWarnings({"unchecked", "deprecation"})
public final class PIMInfoDao_Impl implements PIMInfoDao {
    private final RoomDatabase __db;

    private final EntityInsertionAdapter<PIMCountryInfo> __insertionAdapterOfPIMCountryInfo;

    private final Converters.CurveInfoConverter __curveInfoConverter = new Converters.CurveInfoConverter();

    private final Converters.StringConverter __stringConverter = new Converters.StringConverter();

    public PIMInfoDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfPIMCountryInfo = new EntityInsertionAdapter<PIMCountryInfo>(__db) {
            @Override
            public String createQuery() {
                // INSERT OR REPLACE makes a row that clashes on a unique or key column replace the
                // stored one instead of failing the batch.
                return "INSERT OR REPLACE INTO `pim_info` (`countryCode`,`threshold`,`curve`,`phaseSupported`) VALUES (?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, PIMCountryInfo value) {
                if (value.getCountryCode() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getCountryCode());
                }
                if (value.getThreshold() == null) {
                    stmt.bindNull(2);
                } else {
                    // The threshold is widened to double here and read back with getFloat, so it
                    // round-trips as a float.
                    stmt.bindDouble(2, value.getThreshold());
                }
                // Curve and phase lists use separate converters; a null string from either leaves
                // its column NULL.
                final String _tmp = __curveInfoConverter.fromArrayList(value.getCurve());
                if (_tmp == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, _tmp);
                }
                final String _tmp_1 = __stringConverter.fromArrayList(value.getPhaseSupported());
                if (_tmp_1 == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, _tmp_1);
                }
            }
        };
    }

    @Override
    public Object addPIMInfo(final List<PIMCountryInfo> pimInfo,
            Continuation<? super Unit> continuation) {
        // Passing true marks the work as transactional, and the explicit transaction makes every
        // item in pimInfo commit together; if one insert throws, none are kept. An empty list
        // inserts nothing and commits.
        return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                __db.beginTransaction();
                try {
                    __insertionAdapterOfPIMCountryInfo.insert(pimInfo);
                    __db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    __db.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public Object getPIMInfo(Continuation<? super List<PIMCountryInfo>> continuation) {
        final String _sql = "SELECT * FROM pim_info";
        // The query has no parameters, so zero bind slots are requested.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // The signal lets the running query be cancelled when the calling coroutine is cancelled.
        final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
        // The statement is acquired outside the Callable but released in its finally block, so it
        // is returned to the pool only after the query has run.
        return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<PIMCountryInfo>>() {
            @Override
            public List<PIMCountryInfo> call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final int _cursorIndexOfCountryCode = CursorUtil.getColumnIndexOrThrow(_cursor, "countryCode");
                    final int _cursorIndexOfThreshold = CursorUtil.getColumnIndexOrThrow(_cursor, "threshold");
                    final int _cursorIndexOfCurve = CursorUtil.getColumnIndexOrThrow(_cursor, "curve");
                    final int _cursorIndexOfPhaseSupported = CursorUtil.getColumnIndexOrThrow(_cursor, "phaseSupported");
                    // The list is sized from the row count; an empty table yields an empty list,
                    // never null.
                    final List<PIMCountryInfo> _result = new ArrayList<PIMCountryInfo>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        final PIMCountryInfo _item;
                        final String _tmpCountryCode;
                        if (_cursor.isNull(_cursorIndexOfCountryCode)) {
                            _tmpCountryCode = null;
                        } else {
                            _tmpCountryCode = _cursor.getString(_cursorIndexOfCountryCode);
                        }
                        final Float _tmpThreshold;
                        if (_cursor.isNull(_cursorIndexOfThreshold)) {
                            _tmpThreshold = null;
                        } else {
                            _tmpThreshold = _cursor.getFloat(_cursorIndexOfThreshold);
                        }
                        final List<CurveInfo> _tmpCurve;
                        final String _tmp;
                        if (_cursor.isNull(_cursorIndexOfCurve)) {
                            _tmp = null;
                        } else {
                            _tmp = _cursor.getString(_cursorIndexOfCurve);
                        }
                        // The converter also receives null for a NULL column, so its handling of
                        // null decides the curve list then.
                        _tmpCurve = __curveInfoConverter.fromString(_tmp);
                        final List<String> _tmpPhaseSupported;
                        final String _tmp_1;
                        if (_cursor.isNull(_cursorIndexOfPhaseSupported)) {
                            _tmp_1 = null;
                        } else {
                            _tmp_1 = _cursor.getString(_cursorIndexOfPhaseSupported);
                        }
                        // Phase names are rebuilt by the string converter from the same stored
                        // string form that bind wrote.
                        _tmpPhaseSupported = __stringConverter.fromString(_tmp_1);
                        _item = new PIMCountryInfo(_tmpCountryCode,_tmpThreshold,_tmpCurve,_tmpPhaseSupported);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // Cursor close and statement release run even if building an item throws.
                    _cursor.close();
                    _statement.release();
                }
            }
        }, continuation);
    }

    // Returns an empty list, so no extra converter classes are declared as required here.
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
