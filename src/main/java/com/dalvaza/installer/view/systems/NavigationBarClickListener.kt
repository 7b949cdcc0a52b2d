/*
 * Handles the navigation bar's back tap for AddDeviceSerialNumbersFragment: for any device type
 * other than micro inverters it goes straight back, and for micro inverters it asks to save first
 * when at least one entered serial is valid. The save and cancel buttons get
 * SaveDialogClickListener instances that reach the fragment through this listener's public
 * fragment field.
 */
package com.dalvaza.installer.view.systems

import com.dalvaza.installer.view.systems.daltenor.scan.AddDeviceSerialNumbersFragment

import android.view.View
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.DeviceType
import com.dalvaza.installer.utils.Utility

/** Handle back press from navigation bar */
class NavigationBarClickListener(val fragment: AddDeviceSerialNumbersFragment) :
    View.OnClickListener {
  override fun onClick(view: View) {
    if (fragment.type != DeviceType.MICRO_INVERTERS) {
      fragment.activity?.onBackPressed()
      return
    }

    // check if any valid serial number has been entered
    var hasValid = false
    for (device in fragment.dataSet) {
      // Null entries, and entries whose isValid is false or null, do not count; the first valid
      // one ends the scan.
      if (device?.isValid == true) {
        hasValid = true
        break
      }
    }

    if (hasValid) {
      Utility.displayConfirmation(
          fragment.activity,
          fragment.getString(R.string.save_device_alert),
          SaveDialogClickListener(SaveDialogClickListener.SAVE_AND_CLOSE, this),
          SaveDialogClickListener(SaveDialogClickListener.CANCEL, this),
          fragment.getString(R.string.save_devices),
          fragment.getString(R.string.save_exit),
          fragment.getString(R.string.no))
    } else {
      fragment.activity?.onBackPressed()
    }
  }
}
