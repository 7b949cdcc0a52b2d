/*
 * Holds two captured objects, b and c, plus a selector a. When applied to a SupportSQLiteDatabase,
 * it passes all three to a static helper on AutoClosingRoomOpenHelper's nested classes, chosen by
 * the selector.
 */
package androidx.room;

import androidx.arch.core.util.Function;
import androidx.sqlite.db.SupportSQLiteDatabase;

public final class h implements Function {
    public final Object c;
    public final int a;
    public final Object b;

    public h(Object object, Object other, int n) {
        this.a = n;
        this.b = object;
        this.c = other;
    }

    @Override
    public final Object apply(Object object) {
        // Selector 0 casts b to String and c to Object[]. Any other value casts b to
        // AutoClosingSupportSqliteStatement and c to Function. The constructor's objects must
        // therefore match the selector, or the first apply throws ClassCastException.
        switch (this.a) {
            default: {
                AutoClosingRoomOpenHelper.AutoClosingSupportSqliteStatement autoClosingSupportSqliteStatement = (AutoClosingRoomOpenHelper.AutoClosingSupportSqliteStatement)this.b;
                return AutoClosingRoomOpenHelper.AutoClosingSupportSqliteStatement.b(autoClosingSupportSqliteStatement, (Function)this.c, (SupportSQLiteDatabase)object);
            }
            case 0: 
        }
        return AutoClosingRoomOpenHelper.AutoClosingSupportSQLiteDatabase.a((String)this.b, (Object[])this.c, (SupportSQLiteDatabase)object);
    }
}
