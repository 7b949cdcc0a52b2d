package com.dalvaza.installer.view.systems.siteconfiguration.obteren

/**
 * A completion callback that does nothing; it is used where a callback is required but the result
 * needs no handling.
 */
object AuxContactValidationCompleteCallback : (Boolean) -> Unit {
    override fun invoke(result: Boolean){
        // Nothing to do once the validation completes
    }
}
