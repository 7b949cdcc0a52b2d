/*
 * Supplies a mapping step for j$ stream pipelines, choosing by kind between two unrelated
 * extractors, while composition keeps the interface defaults.
 */
package app.util.compat;

import com.fasterxml.jackson.databind.introspect.AnnotatedMethod;

import j$.util.function.Function;

import org.ocpsoft.prettytime.TimeUnit;

/**
 * {@link Function} used in stream pipelines; the mapping is selected by {@code kind}.
 *
 * <p>Kinds: 0 = AnnotatedMethod.getFullName, other = TimeUnit.getMillisPerUnit.</p>
 */
public final class MappingFunction implements Function {

    public final int kind;

    public MappingFunction(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object apply(Object t) {
        // Kind 0 yields a String name, and any other kind yields the unit's milliseconds as a
        // boxed long. The input must match the kind, or the cast throws.
        switch (kind) {
            case 0:
                return ((AnnotatedMethod)t).getFullName();
            default:
                return ((TimeUnit)t).getMillisPerUnit();
        }
    }

    @Override
    public final Function andThen(Function after) {
        switch (kind) {
            default:
                return Function.super.andThen(after);
        }
    }

    @Override
    public final Function compose(Function before) {
        switch (kind) {
            default:
                return Function.super.compose(before);
        }
    }
}
