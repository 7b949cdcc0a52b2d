/*
 * Shows each delete error as a long snackbar anchored on the delete-battery button, with a retry
 * action that repeats the delete.
 */
package com.dalvaza.installer.view.detail

import com.dalvaza.installer.view.systems.daltenor.acb.AcBatteryDetailFragment
import androidx.appcompat.widget.AppCompatButton
import androidx.lifecycle.Observer
import com.dalvaza.installer.R
import com.dalvaza.installer.viewmodel.EnvoyDeviceDetailViewModel
import com.google.android.material.snackbar.Snackbar

class SnackbarErrorObserver<T>(
    val viewModel: EnvoyDeviceDetailViewModel,
    val fragment: AcBatteryDetailFragment
) : Observer<T> {
    override fun onChanged(value: T) {
        val errorMsg = value as String?
        val sysId = fragment.system.systemId.let { it }!!
        Snackbar.make(fragment.requireView().findViewById<AppCompatButton>(R.id.btDeleteBattery), errorMsg!!, Snackbar.LENGTH_LONG)
            .setAction(fragment.getString(R.string.retry), RetryDeleteClickListener(sysId, this )
            ).show()
    }

}
