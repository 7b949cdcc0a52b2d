/*
 * Stream stage that sorts object elements, either with a comparator given at construction or with
 * the one from Comparator$_CC. S0 sorts a whole input at once into an array, and V0 wraps a
 * downstream sink with t so elements are sorted as they flow.
 */
package j$.util.stream;

import j$.util.Comparator$_CC;
import j$.util.Spliterator;
import j$.util.function.IntFunction;

import java.util.Arrays;
import java.util.Comparator;

final class z2_2 extends U1 {
    /**
     * s is true only when the one-argument constructor runs, and it alone enables the pass-through
     * in S0 and V0. Input already sorted under one order says nothing about a caller's custom
     * comparator.
     */
    private final boolean s;
    private final Comparator t;

    z2_2(c upstream) {
        super(upstream, R2.q | R2.o);
        this.s = true;
        this.t = Comparator$_CC.a();
    }

    z2_2(c upstream, Comparator comparator) {
        super(upstream, R2.q | R2.p);
        this.s = false;
        // Fails fast on a null comparator
        comparator.getClass();
        this.t = comparator;
    }

    @Override
    public final D0 S0(Spliterator spliterator, IntFunction generator, c helper) {
        // Input already sorted in natural order: nothing to do
        if (R2.SORTED.e(helper.r0()) && this.s) {
            return helper.J0(spliterator, false, generator);
        }
        // All elements are gathered into one array and sorted in place. Arrays.sort on objects is
        // stable, so elements that t treats as equal keep their encounter order.
        Object[] asArray = helper.J0(spliterator, true, generator).m(generator);
        Arrays.sort(asArray, this.t);
        return new G0(asArray);
    }

    @Override
    public final e2_2 V0(int flags, e2_2 sink) {
        // A null sink throws NullPointerException here, before any flag test.
        sink.getClass();
        if (R2.SORTED.e(flags) && this.s) {
            return sink;
        }
        // E2 is chosen when the SIZED flag is set and A2 otherwise, and each receives t.
        if (R2.SIZED.e(flags)) {
            return new E2(sink, this.t);
        }
        return new A2(sink, this.t);
    }
}
