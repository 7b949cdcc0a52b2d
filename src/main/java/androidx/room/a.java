/*
 * Turns a selector int into one operation on a SupportSQLiteStatement or SupportSQLiteDatabase, so
 * a single Function class can stand in for many different lambdas. The constructor fixes the
 * selector in field a. apply casts its argument to the type that selector's branch expects and
 * returns that call's result, with primitive results such as long, int or boolean boxed into
 * Object. Selectors 2, 14, 15 and 16, and every value outside 0 to 16, expect a statement.
 * Selectors 0, 1 and 3 to 13 expect a database.
 */
package androidx.room;

import androidx.arch.core.util.Function;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class a implements Function {
    /**
     * Set once by the constructor and never changed afterwards. If apply receives an object of the
     * wrong type for this selector, the cast throws ClassCastException.
     */
    public final int a;

    public a(int n) {
        this.a = n;
    }

    @Override
    public final Object apply(Object object) {
        // Case 0 has no body and leaves the switch, reaching the call after it. The default branch
        // catches every unlisted value, so -1 and 17 both run simpleQueryForLong and return a
        // boxed Long.
        switch (this.a) {
            default: {
                return ((SupportSQLiteStatement)object).simpleQueryForLong();
            }
            case 16: {
                return ((SupportSQLiteStatement)object).executeInsert();
            }
            case 15: {
                return ((SupportSQLiteStatement)object).simpleQueryForString();
            }
            case 14: {
                return ((SupportSQLiteStatement)object).executeUpdateDelete();
            }
            case 13: {
                // Selectors 12 and 13 make the same call and so return the same boxed boolean.
                return ((SupportSQLiteDatabase)object).yieldIfContendedSafely();
            }
            case 12: {
                return ((SupportSQLiteDatabase)object).yieldIfContendedSafely();
            }
            case 11: {
                return ((SupportSQLiteDatabase)object).getPath();
            }
            case 10: {
                return ((SupportSQLiteDatabase)object).getPageSize();
            }
            case 9: {
                return ((SupportSQLiteDatabase)object).isDatabaseIntegrityOk();
            }
            case 8: {
                return ((SupportSQLiteDatabase)object).getMaximumSize();
            }
            case 7: {
                return ((SupportSQLiteDatabase)object).getAttachedDbs();
            }
            case 6: {
                return ((SupportSQLiteDatabase)object).inTransaction();
            }
            case 5: {
                return ((SupportSQLiteDatabase)object).isReadOnly();
            }
            case 4: {
                return ((SupportSQLiteDatabase)object).isDbLockedByCurrentThread();
            }
            case 3: {
                return ((SupportSQLiteDatabase)object).getVersion();
            }
            case 2: {
                // Selectors 0, 1 and 2 do not call the object directly. They hand it to static
                // methods on AutoClosingRoomOpenHelper's nested classes and return whatever those
                // give back.
                return AutoClosingRoomOpenHelper.AutoClosingSupportSqliteStatement.a((SupportSQLiteStatement)object);
            }
            case 1: {
                return AutoClosingRoomOpenHelper.AutoClosingSupportSQLiteDatabase.m((SupportSQLiteDatabase)object);
            }
            case 0: 
        }
        return AutoClosingRoomOpenHelper.AutoClosingSupportSQLiteDatabase.k((SupportSQLiteDatabase)object);
    }
}
