/*
 * Function over SupportSQLiteDatabase bound to a RoomDatabase. apply forwards both to
 * RoomDatabase.a when the selector is 0, and to RoomDatabase.b for any other value, and returns
 * that method's result unchanged.
 */
package androidx.room;

import androidx.arch.core.util.Function;
import androidx.sqlite.db.SupportSQLiteDatabase;

public final class o_2 implements Function {
    public final int a;
    public final RoomDatabase b;

    public o_2(RoomDatabase roomDatabase, int n) {
        this.a = n;
        this.b = roomDatabase;
    }

    @Override
    public final Object apply(Object object) {
        switch (this.a) {
            default: {
                return RoomDatabase.b(this.b, (SupportSQLiteDatabase)object);
            }
            case 0: 
        }
        return RoomDatabase.a(this.b, (SupportSQLiteDatabase)object);
    }
}
