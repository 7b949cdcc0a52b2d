// Stand-in for the desugared-library name j$.util.function.Predicate (desugar_jdk_libs, which no
// served jar holds): mapped onto java.util.function.Predicate.
package j$.util.function;

public interface Predicate<T> extends java.util.function.Predicate<T> {

    default Predicate<T> and(Predicate<? super T> other) {
        java.util.Objects.requireNonNull(other);
        return (T t) -> test(t) && other.test(t);
    }

    default Predicate<T> negate() {
        return (T t) -> !test(t);
    }

    default Predicate<T> or(Predicate<? super T> other) {
        java.util.Objects.requireNonNull(other);
        return (T t) -> test(t) || other.test(t);
    }
}
