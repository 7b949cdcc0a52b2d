/*
 * Singleton no-op action for callers that require a () -> Unit.
 */
package com.dalvaza.installer.view.systems.systemstatus

object ObserveForDataEmptyAction : () -> Unit {
    override fun invoke() {
    }
}
