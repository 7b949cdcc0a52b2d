/*
 * Supplies static bodies for GraphicsLayerScope's default members, so a scope without its own
 * implementation still gets results. Two getters return
 * GraphicsLayerScopeKt.getDefaultShadowColor() and one returns a null RenderEffect. The matching
 * setters ignore their value, so a set is never seen by a later get through these helpers. The
 * remaining methods hand the scope and value unchanged to the same-shaped helper in
 * androidx.compose.ui.unit.a, so their results depend wholly on that class.
 */
package androidx.compose.ui.graphics;

import androidx.compose.ui.geometry.Rect;
import androidx.compose.ui.unit.DpRect;

public final class d {
    public static long a(GraphicsLayerScope graphicsLayerScope) {
        return GraphicsLayerScopeKt.getDefaultShadowColor();
    }

    /**
     * No render effect is the default, so callers must handle a null result.
     */
    public static RenderEffect b(GraphicsLayerScope graphicsLayerScope) {
        return null;
    }

    public static long c(GraphicsLayerScope graphicsLayerScope) {
        return GraphicsLayerScopeKt.getDefaultShadowColor();
    }

    /**
     * Discards the value, so a, b and c return the same results afterwards.
     */
    public static void d(GraphicsLayerScope graphicsLayerScope, long value) {
    }

    public static void e(GraphicsLayerScope graphicsLayerScope, RenderEffect renderEffect) {
    }

    public static void f(GraphicsLayerScope graphicsLayerScope, long value) {
    }

    /**
     * g, h and i add one level of indirection to a, b and c and return identical results; l, m and
     * n likewise reach the no-op setters d, e and f.
     */
    public static long g(GraphicsLayerScope graphicsLayerScope) {
        return a(graphicsLayerScope);
    }

    public static RenderEffect h(GraphicsLayerScope graphicsLayerScope) {
        return b(graphicsLayerScope);
    }

    public static long i(GraphicsLayerScope graphicsLayerScope) {
        return c(graphicsLayerScope);
    }

    /**
     * From here on, each method's result comes only from androidx.compose.ui.unit.a, with the
     * scope passed as the first argument.
     */
    public static int j(GraphicsLayerScope graphicsLayerScope, long value) {
        return androidx.compose.ui.unit.a.a(graphicsLayerScope, value);
    }

    public static int k(GraphicsLayerScope graphicsLayerScope, float value) {
        return androidx.compose.ui.unit.a.b(graphicsLayerScope, value);
    }

    public static void l(GraphicsLayerScope graphicsLayerScope, long value) {
        d(graphicsLayerScope, value);
    }

    public static void m(GraphicsLayerScope graphicsLayerScope, RenderEffect renderEffect) {
        e(graphicsLayerScope, renderEffect);
    }

    public static void n(GraphicsLayerScope graphicsLayerScope, long value) {
        f(graphicsLayerScope, value);
    }

    public static float o(GraphicsLayerScope graphicsLayerScope, long value) {
        return androidx.compose.ui.unit.a.c(graphicsLayerScope, value);
    }

    public static float p(GraphicsLayerScope graphicsLayerScope, float value) {
        return androidx.compose.ui.unit.a.d(graphicsLayerScope, value);
    }

    public static float q(GraphicsLayerScope graphicsLayerScope, int value) {
        return androidx.compose.ui.unit.a.e(graphicsLayerScope, value);
    }

    public static long r(GraphicsLayerScope graphicsLayerScope, long value) {
        return androidx.compose.ui.unit.a.f(graphicsLayerScope, value);
    }

    public static float s(GraphicsLayerScope graphicsLayerScope, long value) {
        return androidx.compose.ui.unit.a.g(graphicsLayerScope, value);
    }

    public static float t(GraphicsLayerScope graphicsLayerScope, float value) {
        return androidx.compose.ui.unit.a.h(graphicsLayerScope, value);
    }

    public static Rect u(GraphicsLayerScope graphicsLayerScope, DpRect rect) {
        return androidx.compose.ui.unit.a.i(graphicsLayerScope, rect);
    }

    public static long v(GraphicsLayerScope graphicsLayerScope, long value) {
        return androidx.compose.ui.unit.a.j(graphicsLayerScope, value);
    }

    public static long w(GraphicsLayerScope graphicsLayerScope, float value) {
        return androidx.compose.ui.unit.a.k(graphicsLayerScope, value);
    }

    public static long x(GraphicsLayerScope graphicsLayerScope, float value) {
        return androidx.compose.ui.unit.a.l(graphicsLayerScope, value);
    }

    public static long y(GraphicsLayerScope graphicsLayerScope, int value) {
        return androidx.compose.ui.unit.a.m(graphicsLayerScope, value);
    }
}
