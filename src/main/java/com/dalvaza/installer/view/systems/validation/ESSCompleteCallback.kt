/*
 * Function object that passes the ESS Boolean result on to the fragment's onESSComplete.
 */
package com.dalvaza.installer.view.systems.validation

class ESSCompleteCallback(private val fragment: ValidationFragment) : (Boolean) -> Unit {
    override fun invoke(passed: Boolean) {
        fragment.onESSComplete(passed)
    }
}
