/*
 * Decides whether integrator gateway features apply to a system and whether a stored validation
 * result needs refreshing. isIntegratorGatewayAllowed is the shared gate: the system must be in
 * the ENSEMBLE category, the A/B flag must be on, the site's country and state must appear in the
 * app config's IEEE compliance regions, and an expected Envoy count must be set. The other checks
 * combine that gate with a fact about the system, such as a serial-number match, an expected IG
 * count or scanned gateways. The results are logged through Timber.
 */
package com.dalvaza.installer.integratorgateway

import android.content.Context

import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.IEEEComplianceRegionConfig
import com.dalvaza.installer.model.data.ITKAppConfig
import com.dalvaza.installer.model.data.SystemCategory
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.utils.service.AbGatingManager

import timber.log.Timber

class IntegratorGatewayUtils {

    companion object {
        fun isConnectedEnvoyLinkedToIG(context: Context?, system: EnSystem?, connectedEnvoySerialNumber: String?): Boolean {
            // Null system or null gateway list both yield false here, and a null match result is
            // treated as false in the return.
            val hasIG = system?.integratorGateways?.isNotEmpty() == true
            val isAnyEnvoyConnected = system?.envoys?.any { it.serialNumber ==  connectedEnvoySerialNumber}
            Timber.i(
                """
                    isConnectedEnvoyLinkedToIG:
                    hasIG: $hasIG
                    isAnyEnvoyConnected: $isAnyEnvoyConnected
                """.trimIndent()
            )
            return isIntegratorGatewayAllowed(system, context) && hasIG && isAnyEnvoyConnected == true
        }

        fun isConnectedToIG(context: Context?, system: EnSystem?, connectedEnvoySerialNumber: String?): Boolean {
            // Matches the connected serial against integrator gateway serials rather than Envoy
            // serials, which is how it differs from isConnectedEnvoyLinkedToIG.
            val isAnyIGConnected = system?.integratorGateways?.any { it.serialNumber ==  connectedEnvoySerialNumber}
            Timber.i("isConnectedToIG: isAnyIGConnected: ${isAnyIGConnected}")

            return isAnyIGConnected == true && isIntegratorGatewayAllowed(system, context)
        }

        fun isIntegratorGatewayAllowed(system: EnSystem?, context: Context?, ignoreEnvoyCount: Boolean = false): Boolean {
            val systemCategory = system?.getSystemCategory(context)
            val isEnsemble = systemCategory == SystemCategory.ENSEMBLE
            val abGatingFlag = AbGatingManager.isAbGatedFor(context, "ITK_IEEE_Integrator_Gateway")
            val itkAppConfig = ITKAppConfig.createInstance(context)
            val isState = isStatePresent(system, context, itkAppConfig?.ieeeComplianceRegion)
            // Elvis binds tighter than the comparison, so a null system or count becomes 0 and
            // fails unless ignoreEnvoyCount is true; for example, an expected count of 2 passes,
            // and null fails.
            val envoyCountAdded = ignoreEnvoyCount || system?.expectedEnvoyCount?:0 > 0
            Timber.i("isIntegratorGatewayAllowed isEnsemble : $isEnsemble  abGatingFlag : $abGatingFlag  isState : $isState  envoyCountAdded : $envoyCountAdded")
            return isEnsemble && abGatingFlag && isState && envoyCountAdded
        }

        fun isStatePresent(system: EnSystem?, context: Context?, ieeeCountries: List<IEEEComplianceRegionConfig>?): Boolean {
            // Returns true at the first region whose country matches and whose state list contains
            // the site's state. A null or empty region list, or no match, falls through to false.
            ieeeCountries?.forEach { regionConfig ->
                if (system?.address?.country == regionConfig.country) {
                    val isStatePresent = regionConfig.states.contains(system?.address?.state)

                    if (isStatePresent) return true
                }
            }
            return false
        }

        fun isIntegratorGatewayValidationSyncRequired(
            context: Context?,
            siteId: String,
            integratorGatewayValidationTimeInEnlighten: Long?
        ): Boolean {
            // Reads the stored validation value for this site as an Int and widens it to Long so
            // it can be compared with the Enlighten time.
            val previousIGValStatus = PreferencesManager.getInstance(context)?.getSiteDetailsFromPreferencesInteger(siteId,
                "INTEGRATOR_GATEWAY_VALIDATION")?.toLong()

            // A sync is needed only when a non-zero value is stored and Enlighten has no time or a
            // different one; for example, stored 5 with Enlighten 7 or null gives true, stored 5
            // with 5 gives false, and stored 0 or nothing gives false.
            return previousIGValStatus != null && previousIGValStatus.toInt() != 0 &&
                    (integratorGatewayValidationTimeInEnlighten == null ||
                            previousIGValStatus != integratorGatewayValidationTimeInEnlighten)
        }

        fun isIntegratorGatewayCountAdded(system: EnSystem?, context: Context?): Boolean {
            // The count must be positive and the system must pass the shared gate; a null system
            // or count counts as 0.
            val igAdded = (system?.expectedIGCount?:0) > 0
            return igAdded && isIntegratorGatewayAllowed(system, context)
        }

        fun isIntegratorGatewayScanned(system: EnSystem?, context: Context?): Boolean {
            val igScannedCount = (system?.integratorGateways?.size?:0) > 0
            return igScannedCount && isIntegratorGatewayAllowed(system, context)
        }
    }
}
