/*
 * Persists event rows in the dalvaza_events table through Room. The constructor compiles three
 * reusable statements: an insert-or-replace, a delete by uid, and a siteId rewrite. Each write
 * method wraps one of them in a database transaction that commits only after
 * setTransactionSuccessful runs, so an exception inside leaves the table unchanged. The read path
 * selects rows with a positive siteId and maps each cursor row back into a DalvazaEvent, using
 * column indexes looked up by name. All statements are tied to the RoomDatabase passed to the
 * constructor.
 */
package com.dalvaza.installer.model.local.database;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.dalvaza.installer.model.data.DalvazaEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({ "unchecked", "deprecation" })
public final class DalvazaEventsDao_Impl implements DalvazaEventsDao {
    private final RoomDatabase db;

    private final EntityInsertionAdapter<DalvazaEvent> insertionAdapter;

    private final EntityDeletionOrUpdateAdapter<DalvazaEvent> deletionAdapter;

    private final SharedSQLiteStatement updateSiteIdStatement;

    public DalvazaEventsDao_Impl(RoomDatabase database) {
        this.db = database;
        this.insertionAdapter = new EntityInsertionAdapter<DalvazaEvent>(database) {

            @Override
            public String createQuery() {
                // INSERT OR REPLACE first removes any row that clashes on a unique or primary key,
                // so re-inserting an event overwrites it. nullif(?, 0) stores a uid of 0 as NULL,
                // while any other uid, say 7, is stored as given.
                return "INSERT OR REPLACE INTO `dalvaza_events` (`siteId`,`eventId`,`eventParam`,`timestamp`,`uid`) VALUES (?,?,?,?,nullif(?, 0))";
            }

            @Override
            public void bind(SupportSQLiteStatement supportSQLiteStatement,
                    DalvazaEvent dalvazaEvent) {
                // Parameters follow the column order of the INSERT. eventId, eventParam and
                // timestamp bind NULL when the field is null, while siteId and uid go through
                // bindLong with no null check.
                supportSQLiteStatement.bindLong(1, dalvazaEvent.getSiteId());
                if (dalvazaEvent.getEventId() == null) {
                    supportSQLiteStatement.bindNull(2);
                } else {
                    supportSQLiteStatement.bindString(2, dalvazaEvent.getEventId());
                }
                if (dalvazaEvent.getEventParam() == null) {
                    supportSQLiteStatement.bindNull(3);
                } else {
                    supportSQLiteStatement.bindString(3, dalvazaEvent.getEventParam());
                }
                if (dalvazaEvent.getTimestamp() == null) {
                    supportSQLiteStatement.bindNull(4);
                } else {
                    supportSQLiteStatement.bindString(4, dalvazaEvent.getTimestamp());
                }
                supportSQLiteStatement.bindLong(5, dalvazaEvent.getUid());
            }
        };
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<DalvazaEvent>(database) {

            @Override
            public String createQuery() {
                // Deletion matches on uid alone, so the other fields of the passed event play no
                // part in which row is removed.
                return "DELETE FROM `dalvaza_events` WHERE `uid` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement supportSQLiteStatement,
                    DalvazaEvent dalvazaEvent) {
                supportSQLiteStatement.bindLong(1, dalvazaEvent.getUid());
            }
        };
        this.updateSiteIdStatement = new SharedSQLiteStatement(database) {

            @Override
            public String createQuery() {
                // The first placeholder is the new siteId and the second the one to match, so
                // updateSiteId must bind them in that order.
                final String query = "UPDATE dalvaza_events SET siteId = ? WHERE siteId IS ?";
                return query;
            }
        };
    }

    @Override
    public void insert(DalvazaEvent dalvazaEvent) {
        db.assertNotSuspendingTransaction();
        // A single insert still runs inside an explicit transaction, and endTransaction in finally
        // rolls it back if the adapter throws before setTransactionSuccessful.
        db.beginTransaction();
        try {
            insertionAdapter.insert(dalvazaEvent);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void insert(List<DalvazaEvent> siteCommissionEvents) {
        db.assertNotSuspendingTransaction();
        db.beginTransaction();
        try {
            // The whole list goes in one transaction, so if any insert throws, none of the events
            // are kept. An empty list commits an empty transaction.
            insertionAdapter.insert(siteCommissionEvents);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void deleteEvents(List<DalvazaEvent> dalvazaEvents) {
        db.assertNotSuspendingTransaction();
        db.beginTransaction();
        try {
            // handleMultiple binds each event's uid in turn and runs the DELETE once per event. An
            // event whose uid has no row deletes nothing.
            deletionAdapter.handleMultiple(dalvazaEvents);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void updateSiteId(long fromSiteId, long toSiteId) {
        db.assertNotSuspendingTransaction();
        // acquire hands out the shared compiled UPDATE. It is released in finally so it can be
        // reused even when the update throws.
        final SupportSQLiteStatement stmt = updateSiteIdStatement.acquire();
        int argIndex = 1;
        // toSiteId fills the SET placeholder and fromSiteId the WHERE placeholder. For example,
        // updateSiteId(0, 42) moves every event with siteId 0 to site 42; swapping the two binds
        // would move rows the opposite way.
        stmt.bindLong(argIndex, toSiteId);
        argIndex = 2;
        stmt.bindLong(argIndex, fromSiteId);
        db.beginTransaction();
        try {
            stmt.executeUpdateDelete();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            updateSiteIdStatement.release(stmt);
        }
    }

    @Override
    public List<DalvazaEvent> getAllEventsForValidSiteId() {
        // Rows with siteId 0 or below are skipped here and stay in the table. Timestamps are bound
        // as strings, so ordering is by text comparison, and SQLite sorts NULL timestamps first.
        final String _sql = "SELECT * FROM dalvaza_events WHERE siteId > 0 ORDER BY timestamp";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
            final int _cursorIndexOfSiteId = CursorUtil.getColumnIndexOrThrow(_cursor, "siteId");
            final int _cursorIndexOfEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "eventId");
            final int _cursorIndexOfEventParam = CursorUtil.getColumnIndexOrThrow(_cursor, "eventParam");
            final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
            final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
            // The list is presized to the row count, and an empty result yields an empty list,
            // never null.
            final List<DalvazaEvent> _result = new ArrayList<DalvazaEvent>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final DalvazaEvent _item;
                final long _tmpSiteId;
                // siteId and uid are read without a null check, unlike the three text columns,
                // which map SQL NULL to a Java null.
                _tmpSiteId = _cursor.getLong(_cursorIndexOfSiteId);
                final String _tmpEventId;
                if (_cursor.isNull(_cursorIndexOfEventId)) {
                    _tmpEventId = null;
                } else {
                    _tmpEventId = _cursor.getString(_cursorIndexOfEventId);
                }
                final String _tmpEventParam;
                if (_cursor.isNull(_cursorIndexOfEventParam)) {
                    _tmpEventParam = null;
                } else {
                    _tmpEventParam = _cursor.getString(_cursorIndexOfEventParam);
                }
                final String _tmpTimestamp;
                if (_cursor.isNull(_cursorIndexOfTimestamp)) {
                    _tmpTimestamp = null;
                } else {
                    _tmpTimestamp = _cursor.getString(_cursorIndexOfTimestamp);
                }
                final long _tmpUid;
                _tmpUid = _cursor.getLong(_cursorIndexOfUid);
                _item = new DalvazaEvent(_tmpSiteId,_tmpEventId,_tmpEventParam,_tmpTimestamp,_tmpUid);
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed and the pooled query released even if mapping throws.
            _cursor.close();
            _statement.release();
        }
    }

    public static List<Class<?>> getRequiredConverters() {
        // No type converters are needed, since every column maps to a long or a String.
        return Collections.emptyList();
    }
}
