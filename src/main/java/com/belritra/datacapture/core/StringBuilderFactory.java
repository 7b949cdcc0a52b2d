/*
 * Returns a StringBuilder for the given initial value by delegating to a helper method.
 */
package com.belritra.datacapture.core;

public final class StringBuilderFactory {

    public static StringBuilder newStringBuilder(String initialValue) {
        return androidx.compose.foundation.a.v(initialValue);
    }

}
