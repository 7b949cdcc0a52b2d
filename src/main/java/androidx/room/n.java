/*
 * Runnable that stores one object and a selector. For selectors 0 to 4, run casts the object to
 * QueryInterceptorStatement and calls one of that class's static methods. For any other value it
 * casts the object to InvalidationTracker and calls onAutoCloseCallback.
 */
package androidx.room;

public final class n implements Runnable {
    public final int a;
    public final Object b;

    public n(Object object, int n) {
        this.a = n;
        this.b = object;
    }

    @Override
    public final void run() {
        // For selector 5 or above, or any negative selector, the stored object must be an
        // InvalidationTracker. Building one of these with a statement instead throws
        // ClassCastException only when it runs.
        switch (this.a) {
            default: {
                ((InvalidationTracker)this.b).onAutoCloseCallback();
                return;
            }
            case 4: {
                QueryInterceptorStatement.e((QueryInterceptorStatement)this.b);
                return;
            }
            case 3: {
                QueryInterceptorStatement.a((QueryInterceptorStatement)this.b);
                return;
            }
            case 2: {
                QueryInterceptorStatement.c((QueryInterceptorStatement)this.b);
                return;
            }
            case 1: {
                QueryInterceptorStatement.b((QueryInterceptorStatement)this.b);
                return;
            }
            case 0: 
        }
        QueryInterceptorStatement.d((QueryInterceptorStatement)this.b);
    }
}
