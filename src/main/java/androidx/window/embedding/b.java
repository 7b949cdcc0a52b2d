/*
 * Predicate holding one captured object whose type depends on the selector. With 0 it is a Set
 * tested against an Activity through EmbeddingAdapter.a. With 1 it is a Set tested against an
 * Intent through EmbeddingAdapter.e. With any other value it is a SplitRule tested against
 * WindowMetrics through EmbeddingAdapter.b. The and, negate and or overrides have three branches
 * that all make the same interface-default call, so only test differs between selectors.
 */
package androidx.window.embedding;

import android.app.Activity;
import android.content.Intent;
import android.view.WindowMetrics;

import j$.util.function.Predicate;

import java.util.Set;

public final class b implements Predicate {
    public final int a;
    public final Object b;

    public b(Object object, int n) {
        this.a = n;
        this.b = object;
    }

    @Override
    public Predicate and(Predicate predicate) {
        switch (this.a) {
            default: {
                return Predicate.super.and(predicate);
            }
            case 1: {
                return Predicate.super.and(predicate);
            }
            case 0: 
        }
        return Predicate.super.and(predicate);
    }

    @Override
    public Predicate negate() {
        // Returns a predicate that gives the opposite of test for the same input.
        switch (this.a) {
            default: {
                return Predicate.super.negate();
            }
            case 1: {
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
            case 1: {
                return Predicate.super.or(predicate);
            }
            case 0: 
        }
        return Predicate.super.or(predicate);
    }

    @Override
    public final boolean test(Object object) {
        // Both the captured object and the tested argument are cast according to the selector. For
        // example, a predicate built with a Set and selector 1, then given an Activity, throws
        // ClassCastException rather than returning false.
        switch (this.a) {
            default: {
                return EmbeddingAdapter.b((SplitRule)this.b, (WindowMetrics)object);
            }
            case 1: {
                return EmbeddingAdapter.e((Set)this.b, (Intent)object);
            }
            case 0: 
        }
        return EmbeddingAdapter.a((Set)this.b, (Activity)object);
    }
}
