/*
 * Handles a pick from the Encharge screen's bottom options sheet. It stores the option on the
 * fragment and shows its value. It then asks the view model to send a change request, and finally
 * refreshes the delete button and the name label.
 */
package com.dalvaza.installer.view.systems.daltenor.encharge

import android.view.View
import com.dalvaza.installer.utils.GeneralOption
import com.dalvaza.installer.view.custom.BottomOptionsSheet

internal class EnchargeBottomOptionsListener(
    private val fragment : EnchargeDetailFragment
): BottomOptionsSheet.BottomOptionsSelected<GeneralOption>{
    override fun onBottomOptionsSelected(
        requestType: Int,
        option: GeneralOption?,
        position: Int
    ) {
        // A null option ends the handler with nothing changed.
        option ?: return
        fragment.selectedEnvoyOption = option
        fragment.binding.tvSerialNo.setText(fragment.selectedEnvoyOption?.value)
        fragment.ensembleViewModel?.sendEnsembleDeviceEnvoyChangeRequestThroughApi(
            fragment.selectedEnvoyOption?.value,
            "CHANGE_ENVOY_ENCHARGE",
            fragment.ensembleDevice?.serialNumber, fragment.ensembleDevice?.reportingEnvoy)

        // A null LiveData value counts as not connected.
        val isPhoneEnvoyConnected = fragment.ensembleViewModel?.isPhoneEnvoyConnected()?.value == true
        val enhanEnvoySerial = fragment.ensembleViewModel?.currentEnvoySerialNumber?.value
        val isCurrentEnvoySelectedForChange = enhanEnvoySerial == fragment.selectedEnvoyOption?.value
        // Visibility changes only while the phone is connected; otherwise it is left as it was.
        // The button is shown only when the picked value equals the current serial number.
        if (isPhoneEnvoyConnected) fragment.binding.btDeleteEncharge.visibility =
            if (isCurrentEnvoySelectedForChange) View.VISIBLE else View.GONE
        fragment.setZalleRioNameBasedOnReportingEnvoy(fragment.binding.tvZalleRio)
    }

}
