/*
 * Does nothing when invoked; a no-op zero-argument function object.
 */
package com.dalvaza.installer.utils

internal object ZalleRioInfoEmptyAction : () -> Unit {
    override fun invoke() {}
}
