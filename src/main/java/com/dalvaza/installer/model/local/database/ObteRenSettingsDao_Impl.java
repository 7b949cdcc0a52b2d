/*
 * Stores and reads dry_contact_info rows through Room; each row holds a serial number, two
 * nullable offline flags, a homeowner-modified flag and a contacts list. One insert-or-replace
 * adapter serves both write paths, and the shared obteRenConfigConverter turns the contacts list
 * into one string on the way in and back into a list on the way out. Nullable Boolean flags are
 * stored as 1, 0 or NULL and read back the same way, while modifiedByHomeOwner is written as 1 or
 * 0. Reads match the serial with LIKE: two return only the first matching row or null, and one
 * returns every row flagged as created or updated offline. fetchObteRen and insertObteRen hand
 * their work to Room's coroutine support, while the other methods block the calling thread.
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

import com.dalvaza.installer.model.data.ObteRenConfigDataResponse;
import com.dalvaza.installer.model.local.database.envoySystem.Converters;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

@SuppressWarnings({ "unchecked", "deprecation" })
public final class ObteRenSettingsDao_Impl implements ObteRenSettingsDao {
    private final RoomDatabase db;

    private final EntityInsertionAdapter<ObteRenConfigDataResponse> obteRenInsertionAdapter;

    // One converter instance is shared by the insert adapter and all three readers, so bind and
    // the readers use the same fromArrayList and fromString pair.
    private final Converters.ObteRenConfigConverter obteRenConfigConverter = new Converters.ObteRenConfigConverter();

    // Builds the insert adapter once per DAO; the same adapter serves both the blocking insert and
    // the suspending insertObteRen.
    public ObteRenSettingsDao_Impl(RoomDatabase database) {
        this.db = database;
        this.obteRenInsertionAdapter = new EntityInsertionAdapter<ObteRenConfigDataResponse>(database) {

            @Override
            public String createQuery() {
                // INSERT OR REPLACE first deletes any row that clashes on a unique or primary key,
                // so saving a config whose key already exists overwrites the whole row, contacts
                // included.
                return "INSERT OR REPLACE INTO `dry_contact_info` (`serialNumber`,`createdOffline`,`updatedOffline`,`modifiedByHomeOwner`,`contacts`) VALUES (?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement supportSQLiteStatement,
                    ObteRenConfigDataResponse obteRenConfigDataResponse) {
                // Parameters follow the column order of the INSERT. Only serialNumber, the two
                // offline flags and contacts have a NULL branch.
                if (obteRenConfigDataResponse.getSerialNumber() == null) {
                    supportSQLiteStatement.bindNull(1);
                } else {
                    supportSQLiteStatement.bindString(1,
                            obteRenConfigDataResponse.getSerialNumber());
                }
                // A nullable Boolean is first reduced to 1, 0 or null and then bound, so TRUE
                // stores 1, FALSE stores 0 and a missing flag stores NULL. The readers reverse
                // this and keep NULL distinct from false.
                final Integer tmp;
                if (obteRenConfigDataResponse.getCreatedOffline() == null) {
                    tmp = null;
                } else {
                    tmp = obteRenConfigDataResponse.getCreatedOffline().booleanValue() ? 1 : 0;
                }
                if (tmp == null) {
                    supportSQLiteStatement.bindNull(2);
                } else {
                    supportSQLiteStatement.bindLong(2, tmp);
                }
                final Integer tmp2;
                if (obteRenConfigDataResponse.getUpdatedOffline() == null) {
                    tmp2 = null;
                } else {
                    tmp2 = obteRenConfigDataResponse.getUpdatedOffline().booleanValue() ? 1 : 0;
                }
                if (tmp2 == null) {
                    supportSQLiteStatement.bindNull(3);
                } else {
                    supportSQLiteStatement.bindLong(3, tmp2);
                }
                final int tmp4;
                // modifiedByHomeOwner is used directly as a condition and always binds 1 or 0,
                // with no NULL branch.
                tmp4 = obteRenConfigDataResponse.getModifiedByHomeOwner() ? 1 : 0;
                supportSQLiteStatement.bindLong(4, tmp4);
                final String tmp5;
                // Contacts are serialized to a single string by the converter. If it returns null
                // the column is stored as NULL, and fromString later receives that null back.
                tmp5 = obteRenConfigConverter.fromArrayList(
                        obteRenConfigDataResponse.getContacts());
                if (tmp5 == null) {
                    supportSQLiteStatement.bindNull(5);
                } else {
                    supportSQLiteStatement.bindString(5, tmp5);
                }
            }
        };
    }

    @Override
    public void insert(ObteRenConfigDataResponse obteRenInfo) {
        // Blocking single insert inside a transaction; endTransaction in finally rolls it back if
        // the adapter throws before setTransactionSuccessful.
        db.assertNotSuspendingTransaction();
        db.beginTransaction();
        try {
            obteRenInsertionAdapter.insert(obteRenInfo);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public Object fetchObteRen(String serial,
            Continuation<? super ObteRenConfigDataResponse> p1) {
        // LIKE treats the serial as a pattern, so % and _ in it act as wildcards, and SQLite
        // matches ASCII letters case-insensitively: 'abc' also finds 'ABC'. A null serial binds
        // NULL, which matches no row, so the result is null.
        String _sql = "SELECT * FROM dry_contact_info WHERE serialNumber LIKE ?";
        // The query is built and bound on the caller's thread before the suspending work starts,
        // and the callable releases it once it has run.
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (serial == null) {
            statement.bindNull(_argIndex);
        } else {
            statement.bindString(_argIndex, serial);
        }
        // The cancellation signal lets Room abort the running query if the calling coroutine is
        // cancelled.
        final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
        // Passing false runs the read without a transaction. CoroutinesRoom.execute runs the
        // callable and resumes p1 with its result, so the returned Object follows Kotlin's suspend
        // convention rather than being the row itself.
        return CoroutinesRoom.execute(db, false, _cancellationSignal,
                new Callable<ObteRenConfigDataResponse>() {
                    @Override
                    public ObteRenConfigDataResponse call() throws Exception {
                        Cursor _cursor = DBUtil.query(db, statement, false, null);
                        try {
                            // Columns are located by name, so a result missing any of them throws
                            // instead of reading the wrong column.
                            int _cursorIndexOfSerialNumber = CursorUtil.getColumnIndexOrThrow(
                                    _cursor, "serialNumber");
                            int _cursorIndexOfCreatedOffline = CursorUtil.getColumnIndexOrThrow(
                                    _cursor, "createdOffline");
                            int _cursorIndexOfUpdatedOffline = CursorUtil.getColumnIndexOrThrow(
                                    _cursor, "updatedOffline");
                            int _cursorIndexOfModifiedByHomeOwner = CursorUtil.getColumnIndexOrThrow(
                                    _cursor, "modifiedByHomeOwner");
                            int _cursorIndexOfContacts = CursorUtil.getColumnIndexOrThrow(_cursor,
                                    "contacts");
                            final ObteRenConfigDataResponse _result;
                            // Only the first row is mapped, so if several serials match the LIKE
                            // pattern the rest are ignored. An empty result yields null rather
                            // than an exception.
                            if (_cursor.moveToFirst()) {
                                final String _tmpSerialNumber;
                                if (_cursor.isNull(_cursorIndexOfSerialNumber)) {
                                    _tmpSerialNumber = null;
                                } else {
                                    _tmpSerialNumber = _cursor.getString(_cursorIndexOfSerialNumber);
                                }
                                final Boolean _tmpCreatedOffline;
                                final Integer _tmp;
                                if (_cursor.isNull(_cursorIndexOfCreatedOffline)) {
                                    _tmp = null;
                                } else {
                                    // Any nonzero integer reads as true and 0 as false, while NULL
                                    // stays a null Boolean, mirroring how bind wrote the flag.
                                    _tmp = _cursor.getInt(_cursorIndexOfCreatedOffline);
                                }
                                if (_tmp == null) {
                                    _tmpCreatedOffline = null;
                                } else {
                                    _tmpCreatedOffline = _tmp != 0;
                                }
                                final Boolean _tmpUpdatedOffline;
                                final Integer _tmp_1;
                                if (_cursor.isNull(_cursorIndexOfUpdatedOffline)) {
                                    _tmp_1 = null;
                                } else {
                                    _tmp_1 = _cursor.getInt(_cursorIndexOfUpdatedOffline);
                                }
                                if (_tmp_1 == null) {
                                    _tmpUpdatedOffline = null;
                                } else {
                                    _tmpUpdatedOffline = _tmp_1 != 0;
                                }
                                final boolean _tmpModifiedByHomeOwner;
                                final Integer _tmp_2;
                                // modifiedByHomeOwner is read without a null check, matching the
                                // insert side, which has no NULL branch for it.
                                _tmp_2 = _cursor.getInt(_cursorIndexOfModifiedByHomeOwner);
                                _tmpModifiedByHomeOwner = _tmp_2 != 0;
                                final ArrayList<ObteRenConfigDataResponse.ObteRenConfigDataResponseItem> _tmpContacts;
                                final String _tmp_3;
                                if (_cursor.isNull(_cursorIndexOfContacts)) {
                                    _tmp_3 = null;
                                } else {
                                    _tmp_3 = _cursor.getString(_cursorIndexOfContacts);
                                }
                                // fromString receives null when the column is NULL, so what a
                                // missing contacts value becomes is up to that converter.
                                _tmpContacts =
                                        obteRenConfigConverter.fromString(_tmp_3);
                                _result =
                                        new ObteRenConfigDataResponse(_tmpSerialNumber,
                                                _tmpCreatedOffline, _tmpUpdatedOffline,
                                                _tmpModifiedByHomeOwner, _tmpContacts);
                            } else {
                                _result = null;
                            }
                            return _result;
                        } finally {
                            // Cursor and statement are freed inside the callable after the query,
                            // even if mapping throws.
                            _cursor.close();
                            statement.release();
                        }
                    }
                }, p1);
    }

    // Blocking twin of fetchObteRen with the same LIKE matching, first-row-only and
    // null-on-empty rules.
    @Override
    public ObteRenConfigDataResponse fetchObteRenDetails(String serial) {
        final String _sql = "SELECT * FROM dry_contact_info WHERE serialNumber LIKE ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (serial == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, serial);
        }
        // Unlike fetchObteRen, the query runs on the calling thread, and Room's assertion rejects
        // a call made from inside a suspending transaction.
        db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
            final int _cursorIndexOfSerialNumber = CursorUtil.getColumnIndexOrThrow(_cursor,
                    "serialNumber");
            final int _cursorIndexOfCreatedOffline = CursorUtil.getColumnIndexOrThrow(_cursor,
                    "createdOffline");
            final int _cursorIndexOfUpdatedOffline = CursorUtil.getColumnIndexOrThrow(_cursor,
                    "updatedOffline");
            final int _cursorIndexOfModifiedByHomeOwner = CursorUtil.getColumnIndexOrThrow(_cursor,
                    "modifiedByHomeOwner");
            final int _cursorIndexOfContacts = CursorUtil.getColumnIndexOrThrow(_cursor,
                    "contacts");
            final ObteRenConfigDataResponse _result;
            if (_cursor.moveToFirst()) {
                final String _tmpSerialNumber;
                if (_cursor.isNull(_cursorIndexOfSerialNumber)) {
                    _tmpSerialNumber = null;
                } else {
                    _tmpSerialNumber = _cursor.getString(_cursorIndexOfSerialNumber);
                }
                final Boolean _tmpCreatedOffline;
                final Integer _tmp;
                if (_cursor.isNull(_cursorIndexOfCreatedOffline)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getInt(_cursorIndexOfCreatedOffline);
                }
                if (_tmp == null) {
                    _tmpCreatedOffline = null;
                } else {
                    _tmpCreatedOffline = _tmp != 0;
                }
                final Boolean _tmpUpdatedOffline;
                final Integer _tmp_1;
                if (_cursor.isNull(_cursorIndexOfUpdatedOffline)) {
                    _tmp_1 = null;
                } else {
                    _tmp_1 = _cursor.getInt(_cursorIndexOfUpdatedOffline);
                }
                if (_tmp_1 == null) {
                    _tmpUpdatedOffline = null;
                } else {
                    _tmpUpdatedOffline = _tmp_1 != 0;
                }
                final boolean _tmpModifiedByHomeOwner;
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfModifiedByHomeOwner);
                _tmpModifiedByHomeOwner = _tmp_2 != 0;
                final ArrayList<ObteRenConfigDataResponse.ObteRenConfigDataResponseItem> _tmpContacts;
                final String _tmp_3;
                if (_cursor.isNull(_cursorIndexOfContacts)) {
                    _tmp_3 = null;
                } else {
                    _tmp_3 = _cursor.getString(_cursorIndexOfContacts);
                }
                _tmpContacts = obteRenConfigConverter.fromString(_tmp_3);
                _result = new ObteRenConfigDataResponse(_tmpSerialNumber, _tmpCreatedOffline,
                        _tmpUpdatedOffline, _tmpModifiedByHomeOwner, _tmpContacts);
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
    public List<ObteRenConfigDataResponse> fetchObteRenDetailBySysIdOffline(String systemId) {
        // A row qualifies only if createdOffline or updatedOffline equals 1, so flags stored as 0
        // or NULL do not match and a row with both flags NULL is left out. systemId is matched
        // against serialNumber with the same LIKE pattern rules as the other readers.
        final String _sql = "SELECT * FROM dry_contact_info WHERE serialNumber LIKE ? AND (createdOffline = 1 OR updatedOffline = 1)";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (systemId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, systemId);
        }
        db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
            final int _cursorIndexOfSerialNumber = CursorUtil.getColumnIndexOrThrow(_cursor,
                    "serialNumber");
            final int _cursorIndexOfCreatedOffline = CursorUtil.getColumnIndexOrThrow(_cursor,
                    "createdOffline");
            final int _cursorIndexOfUpdatedOffline = CursorUtil.getColumnIndexOrThrow(_cursor,
                    "updatedOffline");
            final int _cursorIndexOfModifiedByHomeOwner = CursorUtil.getColumnIndexOrThrow(_cursor,
                    "modifiedByHomeOwner");
            final int _cursorIndexOfContacts = CursorUtil.getColumnIndexOrThrow(_cursor,
                    "contacts");
            // Every matching row is mapped, and the query has no ORDER BY, so order is not
            // guaranteed. No match gives an empty list, never null.
            final List<ObteRenConfigDataResponse> _result = new ArrayList<ObteRenConfigDataResponse>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final ObteRenConfigDataResponse _item;
                final String _tmpSerialNumber;
                if (_cursor.isNull(_cursorIndexOfSerialNumber)) {
                    _tmpSerialNumber = null;
                } else {
                    _tmpSerialNumber = _cursor.getString(_cursorIndexOfSerialNumber);
                }
                final Boolean _tmpCreatedOffline;
                final Integer _tmp;
                if (_cursor.isNull(_cursorIndexOfCreatedOffline)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getInt(_cursorIndexOfCreatedOffline);
                }
                if (_tmp == null) {
                    _tmpCreatedOffline = null;
                } else {
                    _tmpCreatedOffline = _tmp != 0;
                }
                final Boolean _tmpUpdatedOffline;
                final Integer _tmp_1;
                if (_cursor.isNull(_cursorIndexOfUpdatedOffline)) {
                    _tmp_1 = null;
                } else {
                    _tmp_1 = _cursor.getInt(_cursorIndexOfUpdatedOffline);
                }
                if (_tmp_1 == null) {
                    _tmpUpdatedOffline = null;
                } else {
                    _tmpUpdatedOffline = _tmp_1 != 0;
                }
                final boolean _tmpModifiedByHomeOwner;
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfModifiedByHomeOwner);
                _tmpModifiedByHomeOwner = _tmp_2 != 0;
                final ArrayList<ObteRenConfigDataResponse.ObteRenConfigDataResponseItem> _tmpContacts;
                final String _tmp_3;
                if (_cursor.isNull(_cursorIndexOfContacts)) {
                    _tmp_3 = null;
                } else {
                    _tmp_3 = _cursor.getString(_cursorIndexOfContacts);
                }
                // Contacts go through the same shared converter as the single-row readers, so all
                // three reads decode them alike.
                _tmpContacts = obteRenConfigConverter.fromString(_tmp_3);
                _item = new ObteRenConfigDataResponse(_tmpSerialNumber, _tmpCreatedOffline,
                        _tmpUpdatedOffline, _tmpModifiedByHomeOwner, _tmpContacts);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    public static List<Class<?>> getRequiredConverters() {
        // Returns an empty list, since contacts are converted through the obteRenConfigConverter
        // field held in this class.
        return Collections.emptyList();
    }

    @Override
    public Object insertObteRen(ObteRenConfigDataResponse obteRenConfig,
            Continuation<? super Unit> p1) {
        // Passing true asks Room to run the callable in a transaction context. The callable also
        // opens its own transaction, so the insert commits only once setTransactionSuccessful has
        // run, and a throw rolls it back.
        return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                db.beginTransaction();
                try {
                    obteRenInsertionAdapter.insert(obteRenConfig);
                    db.setTransactionSuccessful();
                    // Unit.INSTANCE is the Kotlin no-value result that the suspended caller
                    // resumes with.
                    return Unit.INSTANCE;
                } finally {
                    db.endTransaction();
                }
            }
        }, p1);
    }
}
