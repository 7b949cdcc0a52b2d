/*
 * When invoked, presses back on the fragment's activity only if closeOnCompletion is set and an
 * activity is attached.
 */
package com.dalvaza.installer.view.systems.daltenor.scan

internal class SolrovoR3GPcsActivationCloseAction(private val fragment: AddDeviceSerialNumbersFragment) :
    () -> Unit {

    override fun invoke() {
        closeIfCompletionRequested()
    }

    private fun closeIfCompletionRequested() {
        if (fragment.closeOnCompletion)
            fragment.activity?.onBackPressed()
    }
}
