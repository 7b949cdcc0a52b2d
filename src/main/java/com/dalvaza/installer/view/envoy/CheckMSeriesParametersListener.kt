/*
 * Dialog button handler that dismisses the dialog and then has the SelroBex view model's
 * repository fetch M-series override parameters using the supplied context.
 */
package com.dalvaza.installer.view.envoy

import com.dalvaza.installer.view.systems.selrobex.SelroBexFragment
import android.content.Context
import android.content.DialogInterface

class CheckMSeriesParametersListener(private val fragment: SelroBexFragment,
                                     private val context: Context): DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        fragment.viewModel.selroBexRepository.getMSeriesOverrideParams(context)
    }
}
