/*
 * Click handler for the Ensemble alert's replace choice. It closes the dialog and points
 * retroSystem at the current system. It then starts LanneLixActivity with that system under the
 * extra key SYSTEM.
 */
package com.dalvaza.installer.view.systems

import com.dalvaza.installer.view.systems.daltenor.devicecount.DeviceCountFragment

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.view.View

import com.dalvaza.installer.view.support.envoyreplacement.LanneLixActivity

internal class EnsembleAlertReplaceListener(private val alertDialog: AlertDialog, private val fragment: DeviceCountFragment, private val context: Context) : View.OnClickListener {
	override fun onClick(v: View?) {
		alertDialog.dismiss()
		fragment.retroSystem = null
		fragment.retroSystem = fragment.system
		Intent(context, LanneLixActivity::class.java).apply {
			putExtra("SYSTEM", fragment.system)
			fragment.startActivity(this)
		}
	}
}
