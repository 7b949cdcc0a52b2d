/*
 * Returns MonotonicFrameClock's coroutine-context key: a ignores its argument and returns the
 * shared Key, and b forwards to a.
 */
package androidx.compose.runtime;

import kotlin.coroutines.CoroutineContext;

public final class c {
    static {
        MonotonicFrameClock.Key key = MonotonicFrameClock.Key;
    }

    public static CoroutineContext.Key a(MonotonicFrameClock monotonicFrameClock) {
        return MonotonicFrameClock.Key;
    }

    public static CoroutineContext.Key b(MonotonicFrameClock monotonicFrameClock) {
        return a(monotonicFrameClock);
    }
}
