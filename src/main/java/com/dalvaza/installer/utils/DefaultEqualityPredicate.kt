/*
 * Judges two values equivalent exactly when == holds, that is, by equals.
 */
package com.dalvaza.installer.utils

internal class DefaultEqualityPredicate<T> : EqualityPredicate<T> {
    override fun areEquivalent(old: T, o: T): Boolean {
        return old == o
    }
}
