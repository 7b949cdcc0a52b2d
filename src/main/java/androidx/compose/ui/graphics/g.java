/*
 * Calls PathMeasure.getSegment with startWithMoveTo forced to true when mask bit 8 is set;
 * distances and destination pass through unchanged, and a non-null superCall throws
 * UnsupportedOperationException.
 */
package androidx.compose.ui.graphics;

public final class g {
    public static boolean a(PathMeasure pathMeasure, float startDistance, float stopDistance, Path destination, boolean startWithMoveTo, int mask, Object superCall) {
        if (superCall != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getSegment");
        }
        return pathMeasure.getSegment(startDistance, stopDistance, destination, (mask & 8) != 0 ? true : startWithMoveTo);
    }
}
