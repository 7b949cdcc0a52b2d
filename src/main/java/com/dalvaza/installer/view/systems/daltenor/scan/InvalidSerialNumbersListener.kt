/*
 * Handles the add-envoy click by having the fragment delete the given invalid serial numbers from
 * its system, and does nothing when either is null.
 */
package com.dalvaza.installer.view.systems.daltenor.scan

import com.dalvaza.installer.utils.device.IQ8InCompatibleListner

internal class InvalidSerialNumbersListener(
    private val fragment: AddDeviceSerialNumbersFragment,
    private val invalidSerialNumbers: List<String>?
) : IQ8InCompatibleListner {
    override fun addEnvoyClicked() {
        if (fragment.system != null) {
            invalidSerialNumbers?.let { fragment.deleteInvalidSerialNumber(it, fragment.system!!) }
        }
    }
}
