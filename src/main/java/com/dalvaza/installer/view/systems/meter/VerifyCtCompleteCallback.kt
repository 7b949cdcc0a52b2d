/*
 * Adapts a String callback by forwarding each value to the fragment's onVerifyCTComplete.
 */
package com.dalvaza.installer.view.systems.meter

internal class VerifyCtCompleteCallback(private val receiver: MeterSelectionFragment) : (String) -> Unit {
    override fun invoke(value: String) = receiver.onVerifyCTComplete(value)
}
