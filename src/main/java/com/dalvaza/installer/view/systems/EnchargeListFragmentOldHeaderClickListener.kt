package com.dalvaza.installer.view.systems

import com.dalvaza.installer.view.systems.daltenor.encharge.EnchargeListFragmentOld
import com.dalvaza.installer.view.systems.daltenor.scan.AddDeviceSerialNumbersFragment

import android.view.View
import com.dalvaza.installer.model.data.DeviceType
import com.dalvaza.installer.view.home.MainActivity

/**
 * Handler class to handle click event for header
 *
 * @property fragment The fragment in which header is attached
 * */
internal class EnchargeListFragmentOldHeaderClickListener(private val fragment: EnchargeListFragmentOld): View.OnClickListener {

    override fun onClick(v: View?) {

        // On click of header add serial number screen
        if (fragment.activity is MainActivity) {
            // The is-check above makes this cast safe to read, but the activity is read twice, so
            // both reads must see the same host.
            val activity = (fragment.activity as MainActivity)
            // Opens serial number entry for Encharge devices of the fragment's current system,
            // which may be null.
            val addFragment = AddDeviceSerialNumbersFragment.newInstance(fragment.system, DeviceType.ENCHARGE)
            activity.addFragment(addFragment, true, true)
        }
    }
}
