/*
 * Click handler for the Ensemble alert's back choice. It closes the dialog, then sends a back
 * press to the activity, which requireActivity needs attached.
 */
package com.dalvaza.installer.view.systems

import com.dalvaza.installer.view.systems.daltenor.devicecount.DeviceCountFragment

import android.app.AlertDialog
import android.content.Context
import android.view.View

internal class EnsembleAlertBackListener(private val alertDialog: AlertDialog, private val fragment: DeviceCountFragment, context: Context) : View.OnClickListener {
	override fun onClick(v: View?) {
		alertDialog.dismiss()
		fragment.requireActivity().onBackPressed()
	}
}
