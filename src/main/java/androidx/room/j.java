/*
 * Runnable that carries a QueryInterceptorDatabase and a selector. On run it calls one of six
 * static methods of QueryInterceptorDatabase, passing the stored instance.
 */
package androidx.room;

public final class j implements Runnable {
    public final int a;
    public final QueryInterceptorDatabase b;

    public j(QueryInterceptorDatabase queryInterceptorDatabase, int n) {
        this.a = n;
        this.b = queryInterceptorDatabase;
    }

    @Override
    public final void run() {
        // Selectors 0 to 4 each pick their own method: 0 runs b, 1 runs c, 2 runs e, 3 runs k and
        // 4 runs a. Every other value, including negatives, runs l.
        switch (this.a) {
            default: {
                QueryInterceptorDatabase.l(this.b);
                return;
            }
            case 4: {
                QueryInterceptorDatabase.a(this.b);
                return;
            }
            case 3: {
                QueryInterceptorDatabase.k(this.b);
                return;
            }
            case 2: {
                QueryInterceptorDatabase.e(this.b);
                return;
            }
            case 1: {
                QueryInterceptorDatabase.c(this.b);
                return;
            }
            case 0: 
        }
        QueryInterceptorDatabase.b(this.b);
    }
}
