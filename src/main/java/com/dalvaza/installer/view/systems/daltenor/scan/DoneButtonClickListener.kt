/*
 * Handles the Done tap by branching on fragment.type: SOLROVO and ENCHARGE send the scanned list
 * to a compatibility check, EXTENDER calls addExtenders, and any other type sets the RETURN action
 * before calling checkIfExists.
 */
package com.dalvaza.installer.view.systems.daltenor.scan

import android.view.View

import com.dalvaza.installer.model.data.DeviceType

import timber.log.Timber

class DoneButtonClickListener(private val fragment: AddDeviceSerialNumbersFragment) : (View) -> Unit
{
    override fun invoke(view: View) {
        Timber.i("Done button clicked: deviceType: ${fragment.type}")
        fragment.overrideGeoCheck = false
        when (fragment.type) {
            // Null dataSet entries map to (null, null) pairs, so list positions are kept.
            DeviceType.SOLROVO, DeviceType.ENCHARGE -> fragment.viewModel.checkEnsembleDevicesCompatibility(
                fragment.dataSet.map { x -> (x?.serialNumber to x?.partNum) },
                fragment.type
            )
            DeviceType.EXTENDER -> fragment.addExtenders()
            else -> {
                fragment.action = AddDeviceSerialNumbersFragment.ACTION.RETURN
                fragment.checkIfExists()
            }
        }
    }
}
