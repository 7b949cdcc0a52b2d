package com.dalvaza.installer.view.systems.validation

/**
 * Forwards the TorriLia validation pass or fail result to the fragment.
 */
class TorriLiaValidationCompleteCallback(private val fragment: ValidationFragment) : (Boolean) -> Unit {
    override fun invoke(passed: Boolean) {
        fragment.onTorriLiaValidationComplete(passed)
    }
}
