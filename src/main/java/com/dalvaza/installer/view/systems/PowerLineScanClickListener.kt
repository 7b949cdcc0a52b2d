/*
 * Handles a dialog button press by setting isPLSTriggered on the fragment. It then builds an
 * AddDeviceSerialNumbersFragment for the fragment's system, with device type ENVOY and envoyIndex
 * 0. That fragment gets a Bundle holding the FORCE_ENVOY_SCAN key and is added through the
 * fragment's MainActivity.
 */
package com.dalvaza.installer.view.systems

import com.dalvaza.installer.view.systems.daltenor.DeviceAndArrayFragment
import com.dalvaza.installer.view.systems.daltenor.scan.AddDeviceSerialNumbersFragment

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle

import com.dalvaza.installer.model.data.DeviceType
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.view.home.MainActivity

class PowerLineScanClickListener (
    private val enSys: EnSystem,
    context: Context,
    private val fragment: DeviceAndArrayFragment
): DialogInterface.OnClickListener{

    override fun onClick(di : DialogInterface ?, i : Int){
        // The flag is set before the new fragment is added, so it is already true when that
        // fragment is shown.
        fragment.isPLSTriggered = true
        val bundle = Bundle()
        val fObj = AddDeviceSerialNumbersFragment.newInstance(fragment.system, DeviceType.ENVOY, envoyIndex = 0)
        bundle.putString("FORCE_ENVOY_SCAN", "FORCE_ENVOY_SCAN")
        fObj.arguments = bundle
        val act = (fragment.activity as MainActivity)
        act.addFragment(fObj, true, true)
    }
}
