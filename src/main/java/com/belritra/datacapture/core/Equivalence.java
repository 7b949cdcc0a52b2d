package com.belritra.datacapture.core;

import java.io.Serializable;

abstract class Equivalence<T> {

    public Equivalence() {
    }

    /**
     * Returns {@code true} if the given objects are considered equivalent.
     */
    public abstract boolean equivalent(T a, T b);

    /**
     * Returns {@code true} if {@code a} and {@code b} are equivalent, or both are null.
     */
    public final boolean equivalentTo(T a, T b) {
        // Identical references, including two nulls, are equivalent without calling equivalent().
        if (a == b) {
            return true;
        }
        // Null handling happens here, so equivalent() implementations never receive null.
        if (a == null || b == null) {
            return false;
        }
        return equivalent(a, b);
    }

    public abstract int hash(T o);

    /**
     * An equivalence that uses {@code .equals()} to compare values and {@code .hashCode()} to
     * compute equivalence hashes.
     */
    public static final class EqualsEquivalence extends Equivalence<Object>
            implements Serializable {
        static final Equivalence.EqualsEquivalence instance = new EqualsEquivalence();

        /**
         * Only reached through equivalentTo for distinct non-null references, so a is never null
         * there.
         */
        @Override
        public final boolean equivalent(Object a, Object b) {
            return a.equals(b);
        }

        @Override
        public final int hash(Object o) {
            return o.hashCode();
        }

    }

    /**
     * An equivalence that never considers two distinct references equivalent and uses {@link
     * System#identityHashCode(Object)} to compute equivalence hashes.
     */
    public static final class IdentityEquivalence extends Equivalence<Object>
            implements Serializable {
        static final Equivalence.IdentityEquivalence instance = new IdentityEquivalence();

        @Override
        public final boolean equivalent(Object a, Object b) {
            // equivalentTo already returned true for the same reference, so any call reaching here
            // is for distinct objects.
            return false;
        }

        @Override
        public final int hash(Object o) {
            return System.identityHashCode(o);
        }
    }


}
