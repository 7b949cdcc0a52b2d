/*
 * Receives device lists from LiveData, sorts each one by descending RSSI and loads it into one of
 * two lists on a RangeTestFragment. The type fixed at construction picks the list. Type 0 updates
 * the connected adapter and list, recomputes isEnvoy and toggles the no-connected label. Type 1
 * updates the available adapter and list and toggles the no-available label. The target must be a
 * RangeTestFragment and each value an ArrayList, or the casts throw ClassCastException. Any other
 * type throws NullPointerException on the first change.
 */
package com.dalvaza.installer.view.support

import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.DeviceTypeName
import com.dalvaza.installer.model.data.RangeTestDevice
import java.util.Collections
import com.dalvaza.installer.view.support.rangetest.RangeTestFragment

// type 0 observes the connected devices, type 1 the available devices
class DeviceListObserver<T>(private val type:Int, private val target: Any):Observer<T>{
    override fun onChanged(devices: T) {
        when(type){
            0 -> {
                val deviceList = devices as ArrayList<RangeTestDevice?>
                // A list with zero or one entry is already in order, so sorting is skipped.
                if (deviceList.size > 1) {
                    val rssiComparator: Comparator<RangeTestDevice?> = ConnectedRssiComparator<RangeTestDevice?>()
                    // The sort works in place, so the list object that the observed source emitted
                    // is reordered as well.
                    Collections.sort(deviceList, rssiComparator)
                }
                val activity = target as RangeTestFragment
                activity.connectedDevicesAdapter.updateAdapter(deviceList)
                // The fragment's list is cleared and refilled rather than replaced, so code
                // holding a reference to it sees the new entries.
                activity.connectedDevices.clear()
                activity.connectedDevices.addAll(deviceList)
                // isEnvoy is reset before the scan, so it ends true only if at least one connected
                // device has type Envoy; for an empty list it stays false.
                activity.isEnvoy = false
                for(device in activity.connectedDevices){
                    if(device?.deviceType== DeviceTypeName.Envoy){
                        activity.isEnvoy=true
                    }
                }
                // requireView throws if the fragment has no view at the moment a change arrives.
                if(activity.connectedDevices.size > 0) {
                    activity.requireView().findViewById<TextView>(R.id.tvNoConnectedDevices).visibility = View.GONE
                }else{
                    activity.requireView().findViewById<TextView>(R.id.tvNoConnectedDevices).visibility = View.VISIBLE
                }
            }

            1 -> {
                val deviceList = devices as ArrayList<RangeTestDevice?>
                if (deviceList.size > 1) {
                    val rssiComparator: Comparator<RangeTestDevice?> = AvailableRssiComparator<RangeTestDevice?>()
                    // Uses the available-list comparator, which orders the same way as the
                    // connected one.
                    Collections.sort(deviceList, rssiComparator)
                }
                val activity = target as RangeTestFragment
                activity.availableDevicesAdapter.updateAdapter(deviceList)
                activity.availableDevices.clear()
                activity.availableDevices.addAll(deviceList)
                // The empty label shows only when no available device remains after the refill.
                if(activity.availableDevices.size == 0) {
                    activity.requireView().findViewById<TextView>(R.id.tvNoAvailableDevices).visibility = View.VISIBLE
                }else{
                    activity.requireView().findViewById<TextView>(R.id.tvNoAvailableDevices).visibility = View.GONE
                }
            }

            else -> throw NullPointerException()
        }
    }
}
