/*
 * Handles the delete-Envoy click. It removes the handler's incompatible serial numbers for the
 * fragment's system in the view model, then removes them from the fragment's own screen. When the
 * fragment has no system, nothing happens.
 */
package com.dalvaza.installer.view.systems.daltenor.scan

import com.dalvaza.installer.utils.device.IQ8DDeleteEnvoyListener

internal class DeleteEnvoyClickHandler(
    private val fragment: AddDeviceSerialNumbersFragment,
    private val invalidSerialNumbers: List<String>
) : IQ8DDeleteEnvoyListener {

    override fun deleteEnvoyClicked() {
        fragment.system?.let {
            val systemId = it.systemId
            val serialNumbers = invalidSerialNumbers
            fragment.viewModel.deleteIncompatableEnvoyLocally(systemId, serialNumbers)

            // remove the incompatible serial numbers from this screen
            fragment.deleteInvalidSerialNumber(serialNumbers, fragment.system)
        }
    }


}
