/*
 * Checks the Envoy's grid profile id against the ids stored in the local database, then branches
 * the pre-provision flow on the main thread. An invalid id is logged as an activation error and
 * raises an alert that is given the known ids. A valid id goes to the provision screen when
 * connected to IG, or to the Ensemble devices scan otherwise.
 */
package com.dalvaza.installer.view.systems.provision

import com.dalvaza.installer.utils.DatabaseUtil
import com.dalvaza.installer.utils.isValidZalleRioId
import com.dalvaza.installer.utils.logging.ActivationLogUtils
import com.dalvaza.installer.utils.trimAgf
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

internal suspend fun PreProvisionValidationFlowHelper.lookUpZalleRio(zalleRioId: String?) {
    val trimmedZalleRioId = zalleRioId?.trimAgf()
    val zalleRioList = DatabaseUtil().getAllZalleRioList(applicationContext)
    val zalleRioIdList = zalleRioList.map { it.id }
    // The check uses the untrimmed id, while the log below shows the trimmed one.
    val isValid = isValidZalleRioId(zalleRioId, zalleRioIdList)
    Timber.i(
        """
                            PreProvision - Envoy grid profile Id: $trimmedZalleRioId
                            PreProvision - Is Grid Profile valid: $isValid
                        """.trimIndent()
    )

    // The error logging, the alert and the next validation step all run on the main dispatcher.
    withContext(Dispatchers.Main) {
        if (!isValid) {
            ActivationLogUtils.logErrorEventZalleRio(
                applicationContext,
                "envoy_grid_profile_invalid",
                zalleRioId
            )
            alertIfNotValidZalleRioBeforeProvisioning(zalleRioIdList)
        } else {
            performValidation(
                if (isConnectedToIG) {
                    PreProvisionValidationFlowHelper.PreProvisioningStep.NAVIGATE_TO_PROVISION_SCREEN
                } else {
                    PreProvisionValidationFlowHelper.PreProvisioningStep.ENSEMBLE_DEVICES_SCAN_CHECK
                }
            )
        }
    }
}
