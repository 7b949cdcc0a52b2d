package com.dalvaza.installer.view.systems.daltenor.scan

import com.dalvaza.installer.model.data.DeviceType
import com.dalvaza.installer.view.custom.ErrorDialogFragment

internal class NegativeClickHandler(
    private val fragment: AddDeviceSerialNumbersFragment
) : ErrorDialogFragment.NegativeClickListener {
    override fun onNegativeButtonClicked() {
        // Storage and solrovo devices go to the DER or PCS screen instead of simply going back.
        if (fragment.type != DeviceType.ENCHARGE && fragment.type != DeviceType.SOLROVO ) {
            fragment.activity?.onBackPressed()
        } else {
            fragment.goToDerOrPCS()
        }
    }
}
