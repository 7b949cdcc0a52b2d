/*
 * Click handler for the Ensemble alert's add-device choice. It closes the dialog, points
 * retroSystem at the current system and opens the serial number screen for an Envoy.
 */
package com.dalvaza.installer.view.systems

import com.dalvaza.installer.view.systems.daltenor.devicecount.DeviceCountFragment
import com.dalvaza.installer.view.systems.daltenor.scan.AddDeviceSerialNumbersFragment

import android.app.AlertDialog
import android.content.Context
import android.view.View

import com.dalvaza.installer.model.data.DeviceType
import com.dalvaza.installer.view.home.MainActivity

internal class EnsembleAlertAddDeviceListener(private val alertDialog: AlertDialog, private val fragment: DeviceCountFragment, context: Context) : View.OnClickListener {
	override fun onClick(v: View?) {
		alertDialog.dismiss()
		fragment.retroSystem = null
		fragment.retroSystem = fragment.system
		// The host activity is cast to MainActivity, so any other host throws ClassCastException.
		AddDeviceSerialNumbersFragment.newInstance(
				fragment.retroSystem,
				DeviceType.ENVOY,
				false,
				false,
				true
		).let {
			(fragment.activity as MainActivity).addFragment(it, true, true)
		}
	}
}
