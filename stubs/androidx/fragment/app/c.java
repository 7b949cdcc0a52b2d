// Stand-in for the obfuscated helper androidx.fragment.app.c that the generated Room code
// (DatabaseHelper_Impl) calls: a class merged by the shrinker, not part of the fragment library.
// v runs each given SQL statement on the database in order.
package androidx.fragment.app;

import androidx.sqlite.db.SupportSQLiteDatabase;

public final class c {
    private c() {
    }

    public static void v(SupportSQLiteDatabase db, String... statements) {
        for (String statement : statements) {
            db.execSQL(statement);
        }
    }
}
