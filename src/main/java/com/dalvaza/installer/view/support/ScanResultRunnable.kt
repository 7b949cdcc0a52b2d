/*
 * Applies a finished scan to the range test screen when run. On SCAN_COMPLETE it stores the
 * scanned devices in the fragment, shows or hides the no-devices label, registers each device with
 * the view model as AVAILABLE and finally calls scanLeDevice(false). Any other task, or a null
 * task, does nothing.
 */
package com.dalvaza.installer.view.support

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.RangeTestDevice
import com.dalvaza.installer.model.data.RangeTestDeviceConnection
import com.dalvaza.installer.utils.service.RangeTestManager.Companion.RangeTestTask
import com.dalvaza.installer.view.support.rangetest.RangeTestFragment

/**
 * Scan result runnable
 *
 * @param fragment fragment showing the scanned devices
 * @param task finished task
 * @param data scanned devices
 */
class ScanResultRunnable constructor(
    private val fragment: RangeTestFragment,
    private val task: RangeTestTask?,
    private val data: Any?
) : Runnable {

    override fun run() {
        when (task) {
            RangeTestTask.SCAN_COMPLETE -> {
                // This is an unchecked cast: data must be a HashSet of RangeTestDevice, and other
                // types or null throw here before the fragment is touched.
                val rangeTestDeviceList = data as HashSet<RangeTestDevice>

                fragment.scannedDevices.addAll(rangeTestDeviceList)
                if (rangeTestDeviceList.size == 0) {
                    fragment.requireView().findViewById<AppCompatTextView>(R.id.tvNoAvailableDevices).visibility = View.VISIBLE
                } else {
                    fragment.requireView().findViewById<AppCompatTextView>(R.id.tvNoAvailableDevices).visibility = View.GONE
                }

                rangeTestDeviceList.forEach {
                    fragment.viewModel.addDevice(it, RangeTestDeviceConnection.AVAILABLE)
                }

                fragment.scanLeDevice(false)
            }
            else -> {}
        }
    }
}
