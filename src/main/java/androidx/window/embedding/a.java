/*
 * Predicate over android.util.Pair that captures an EmbeddingAdapter and a Set. test passes both,
 * together with the pair, to EmbeddingAdapter.c for selector 0 or EmbeddingAdapter.d for any other
 * selector. The and, negate and or overrides switch on the selector, but both branches make the
 * same interface-default call, so composition behaves the same whatever the selector.
 */
package androidx.window.embedding;

import android.util.Pair;

import j$.util.function.Predicate;

import java.util.Set;

public final class a implements Predicate {
    public final int a;
    public final EmbeddingAdapter b;
    public final Set c;

    public a(EmbeddingAdapter embeddingAdapter, Set set, int n) {
        this.a = n;
        this.b = embeddingAdapter;
        this.c = set;
    }

    /**
     * Delegates to the interface default, which returns a short-circuiting predicate: the other
     * predicate runs only when this test is true.
     */
    @Override
    public Predicate and(Predicate predicate) {
        switch (this.a) {
            default: {
                return Predicate.super.and(predicate);
            }
            case 0: 
        }
        return Predicate.super.and(predicate);
    }

    @Override
    public Predicate negate() {
        switch (this.a) {
            default: {
                return Predicate.super.negate();
            }
            case 0: 
        }
        return Predicate.super.negate();
    }

    @Override
    public Predicate or(Predicate predicate) {
        switch (this.a) {
            default: {
                return Predicate.super.or(predicate);
            }
            case 0: 
        }
        return Predicate.super.or(predicate);
    }

    @Override
    public final boolean test(Object object) {
        // The argument must be a Pair; any other type throws ClassCastException at the cast.
        switch (this.a) {
            default: {
                return EmbeddingAdapter.d(this.b, this.c, (Pair)object);
            }
            case 0: 
        }
        return EmbeddingAdapter.c(this.b, this.c, (Pair)object);
    }
}
