/*
 * Used as a two-argument callback: logs the device list and system id, then advances the
 * pre-provision flow to the ensemble devices scan check.
 */
package com.dalvaza.installer.view.systems.provision

import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.devices.Envoy

import timber.log.Timber

internal class DefaultZalleRioLogAction(
    private val helper: PreProvisionValidationFlowHelper
) : (List<Envoy>, EnSystem?) -> Unit {

    /**
     * A null system logs a null id; the step still runs, even for an empty list.
     */
    override fun invoke(list: List<Envoy>, system: EnSystem?) {
        Timber.i(
            """
                        Current Thread name: ${Thread.currentThread().name}
                        GP Envoy List: $list
                        Ensystem Id: ${system?.systemId}
                    """.trimIndent()
        )
        helper.performValidation(PreProvisionValidationFlowHelper.PreProvisioningStep.ENSEMBLE_DEVICES_SCAN_CHECK)
    }
}
