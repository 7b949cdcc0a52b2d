/*
 * Shared no-op (Boolean) -> Unit callback that ignores its argument.
 */
package com.dalvaza.installer.view.systems.summary

object OnEnvoySummaryCompleted:(Boolean)->Unit {

    override fun invoke(p1: Boolean) {
        // Intentionally left blank
    }
}
