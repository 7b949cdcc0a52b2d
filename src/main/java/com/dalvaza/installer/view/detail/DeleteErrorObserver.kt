/*
 * Shows a deletion error as a long Snackbar on the delete button, with a retry action that resends
 * the deletion through DeleteRetryClickListener.
 */
package com.dalvaza.installer.view.detail

import com.dalvaza.installer.view.systems.daltenor.torrilia.TorriliaDetailFragment
import androidx.appcompat.widget.AppCompatButton
import androidx.lifecycle.Observer
import com.dalvaza.installer.R
import com.dalvaza.installer.viewmodel.EnvoyDeviceDetailViewModel
import com.google.android.material.snackbar.Snackbar

class DeleteErrorObserver(private val viewModel: EnvoyDeviceDetailViewModel, private val owner: TorriliaDetailFragment) : Observer<Any?> {
    override fun onChanged(error: Any?) {
        // The emitted value must be the message text; null or any non-String value makes this cast
        // throw.
        val errStr = error as String
        // Read when the error arrives, then fixed for that Snackbar's retry.
        val sysId: Long = owner.system.systemId
        Snackbar.make(owner.requireView().findViewById<AppCompatButton>(R.id.btDeleteTorriLia), errStr, Snackbar.LENGTH_LONG).setAction(owner.getString(R.string.retry), DeleteRetryClickListener(sysId, viewModel, owner)).show()
    }
}
