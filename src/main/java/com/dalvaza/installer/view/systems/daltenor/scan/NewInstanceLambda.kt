package com.dalvaza.installer.view.systems.daltenor.scan

// Default callback that ignores the result
object NewInstanceLambda:(Boolean)->Unit {
    /**
     * Does nothing, so callers needing a (Boolean) -> Unit can pass it when the result is
     * irrelevant.
     */
    override fun invoke(value: Boolean) {
    }
}
