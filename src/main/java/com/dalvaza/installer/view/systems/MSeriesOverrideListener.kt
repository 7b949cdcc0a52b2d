/*
 * Dialog listener that closes the dialog first and then asks the fragment's status repository for
 * M-series override parameters, using the context given at construction.
 */
package com.dalvaza.installer.view.systems

import com.dalvaza.installer.view.systems.systemstatus.SystemStatusFragment

import android.content.Context
import android.content.DialogInterface

class MSeriesOverrideListener(private val fragment: SystemStatusFragment, private val context: Context) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog?.dismiss()
        fragment.viewModel.apply {
            systemStatusRepo.getMSeriesOverrideParams(context)
        }
    }
}
