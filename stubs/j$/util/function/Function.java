// Stand-in for the desugared-library name j$.util.function.Function (desugar_jdk_libs, which no
// served jar holds): mapped onto java.util.function.Function.
package j$.util.function;

public interface Function<T, R> extends java.util.function.Function<T, R> {

    default <V> Function<V, R> compose(Function<? super V, ? extends T> before) {
        java.util.Objects.requireNonNull(before);
        return (V v) -> apply(before.apply(v));
    }

    default <V> Function<T, V> andThen(Function<? super R, ? extends V> after) {
        java.util.Objects.requireNonNull(after);
        return (T t) -> after.apply(apply(t));
    }
}
