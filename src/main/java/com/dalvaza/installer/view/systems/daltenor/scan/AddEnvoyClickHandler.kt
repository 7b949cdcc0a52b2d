/*
 * Handles the callbacks of an add-Envoy dialog by reaching into AddDeviceSerialNumbersFragment's
 * system, view model, dataset and list binding. Adding an Envoy pushes a device-list screen for a
 * new Envoy onto MainActivity. Removing incompatible micros deletes the given serial numbers
 * through the view model, then blanks the matching rows of the fragment's dataset and refreshes
 * those list positions.
 */
package com.dalvaza.installer.view.systems.daltenor.scan

import android.widget.Toast
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.DeviceType
import com.dalvaza.installer.utils.AddEnvoyClickListener
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.view.home.MainActivity
import com.dalvaza.installer.view.systems.daltenor.DeviceListFragment
import timber.log.Timber

// region Click Handler

internal class AddEnvoyClickHandler(
    private val fragment: AddDeviceSerialNumbersFragment,
    private val invalidSerialNumbers: List<String>
): AddEnvoyClickListener {

    /**
     * Does nothing; this click has no effect here.
     */
    override fun showDeleteAllMicrosClicked() {

    }

    override fun addEnvoyClicked() {
        // When the fragment has no system, the click is ignored.
        fragment.system?.let { system ->
            Timber.i("user selected Add Envoy for IQ7G, navigating to Envoy screen to add new envoy info..")
            val navigateTo = DeviceListFragment.newInstance(
                system, DeviceType.ENVOY, true,
                fragment.envoyIndex)
            // Navigation happens only when the host activity is MainActivity; under any other host
            // the click does nothing.
            if (fragment.activity is MainActivity) {
                (fragment.activity as MainActivity).addFragment(
                    navigateTo, true, true
                )
            }
        }
    }

    override fun deleteIncompatabileMicrosClicked() {
        Timber.i("user clicked [Remove All] Delete incompatabile micros (locally) after IQ7G plus sync error..")
        Utility.showToast(
            fragment.context, fragment.getString(R.string.retiring_microinverters),
            Toast.LENGTH_SHORT
        )
        // The view-model delete runs before the empty checks below, so it happens even when no row
        // on screen is touched.
        fragment.viewModel.deleteIncompatableMicroinvertersLocally(fragment.system?.systemId!!, invalidSerialNumbers)
        // now update local dataset to remove invalid serial numbers
        val indexesToRemove: MutableList<Int> = ArrayList()
        if (fragment.dataSet.isEmpty() || invalidSerialNumbers.isEmpty()) {
            return
        }
        for (serialNumber in invalidSerialNumbers) {
            for (rowItem in fragment.dataSet) {
                if (rowItem?.serialNumber == serialNumber) {
                    // With invalid ["A","C"] and rows [A,B,C], the collected indexes are [0,2].
                    indexesToRemove.add(fragment.dataSet.indexOf(rowItem))
                    continue
                }
            }
        }
        for (index in indexesToRemove) {
            // Rows are set to null rather than removed, so every collected index still points at
            // the same row while the loop runs; [A,B,C] becomes [null,B,null].
            fragment.dataSet[index] = null
            fragment.binding.rvDeviceList.adapter?.notifyItemChanged(index)
            // Also notifies the position equal to dataSet.size, one past the last data row, once
            // for each blanked row.
            fragment.binding.rvDeviceList.adapter?.notifyItemChanged(fragment.dataSet.size)
        }
    }

    override fun dialogDismissed() {

    }
}
// endregion
