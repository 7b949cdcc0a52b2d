/*
 * Contract for deciding whether an old and a current value count as equivalent.
 */
package com.dalvaza.installer.utils

interface EqualityPredicate<in T> {
    fun areEquivalent(old: T, current: T): Boolean
}
