/*
 * Runs when the envoy and system update finishes: it logs the returned envoys and system id, shows
 * a toast naming the stored ensemble user ZalleRio, then continues with validateSolrovoAndAddSN.
 */
package com.dalvaza.installer.view.systems.daltenor.scan

import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.devices.Envoy
import com.dalvaza.installer.utils.Utility

import timber.log.Timber

class SetDefaultZalleRioCallback(private val fragment: AddDeviceSerialNumbersFragment) : (List<Envoy>, EnSystem?) -> Unit
{
    override fun invoke(list: List<Envoy>, system: EnSystem?) {
        Timber.i("GP Envoy List: $list")
        Timber.i("GP EnSystem Id: ${system?.systemId}")
        // With no stored ZalleRio, the name passed into the message is null.
        Utility.showToast(fragment.context,fragment.getString(R.string.default_grid_selected_toast,Utility.getEnsembleUserZalleRio(fragment.context)?.name))
        fragment.validateSolrovoAndAddSN()
    }
}
