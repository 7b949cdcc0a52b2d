/*
 * Binds a long value b and a selector a into a Function over SupportSQLiteDatabase. apply passes
 * both to AutoClosingSupportSQLiteDatabase.h when the selector is 0, and to
 * AutoClosingSupportSQLiteDatabase.f for any other value.
 */
package androidx.room;

import androidx.arch.core.util.Function;
import androidx.sqlite.db.SupportSQLiteDatabase;

public final class g implements Function {
    public final int a;
    public final long b;

    /**
     * The arguments come value first, then selector, the reverse of the order in which the fields
     * are assigned.
     */
    public g(long l, int n) {
        this.a = n;
        this.b = l;
    }

    @Override
    public final Object apply(Object object) {
        switch (this.a) {
            default: {
                return AutoClosingRoomOpenHelper.AutoClosingSupportSQLiteDatabase.f(this.b, (SupportSQLiteDatabase)object);
            }
            case 0: 
        }
        return AutoClosingRoomOpenHelper.AutoClosingSupportSQLiteDatabase.h(this.b, (SupportSQLiteDatabase)object);
    }
}
