/*
 * Does nothing when invoked; a no-op zero-argument function object.
 */
package com.dalvaza.installer.utils

internal object ManualOverrideErrorEmptyAction : () -> Unit {
    override fun invoke() {}
}
