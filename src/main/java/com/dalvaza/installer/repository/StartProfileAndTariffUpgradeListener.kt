/*
 * Continues a provisioning chain once a profile step finishes. On a provision request it may first
 * push M Series override parameters, then it either moves on to the tariff step or ends the chain.
 * The override needs system data, a connected Solrovo list for the Envoy's serial, a part number
 * prefix found in Constants.MSeriesEnvoy.ENVOYS and a software version check against 6.1.0. The
 * tariff step verifies an upgrade on provision requests and reads the tariff from the Envoy
 * otherwise, in both cases wrapping this listener in a TariffCallback. When the repo says tariff
 * is not considered, the outer callCompleteListener gets success with a null result.
 */
package com.dalvaza.installer.repository

import android.content.Context
import com.dalvaza.installer.model.data.AgfProfilesResponse
import com.dalvaza.installer.model.data.envoy.PhysicalEnvoy
import com.dalvaza.installer.model.data.envoy.Version
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import com.dalvaza.installer.utils.Constants
import java.util.regex.Matcher
import java.util.regex.Pattern
import timber.log.Timber
import unnamed.TariffCallback
import v0.app.util.helper.AppUtil

class StartProfileAndTariffUpgradeListener(
    private val repo: EnvoyProvisionRepo,
    private val isProvisionRequest: Boolean,
    private val context: Context,
    private val callCompleteListener: CallCompleteListener<Any?>,
) : CallCompleteListener<Any?> {

    override fun onComplete(success: Boolean?, result: Any?) {
        val profileResponse = result as AgfProfilesResponse?

        if (isProvisionRequest) {
            /**
             * Override params is need only for Mseries Envoys and for 6.1.0 and above versions
             * and with Solrovo/Ensemble connected.
             */
            val overrideParams = repo.systemData.value?.let {
                val enSystem = it
                // A null envoyInfo or value makes the let yield null, and the run fallback below
                // turns that into false.
                val envoy = repo.envoyInfo?.value as PhysicalEnvoy? ?: return@let null
                val serial: String? = envoy.device?.serialNumber
                val enpowerles = enSystem.getSolrovoOfConnectedEnvoy(serial)

                // An empty Solrovo list for this serial rules the override out before the part
                // number is looked at.
                if (enpowerles.isNotEmpty()) {
                    val list = Constants.MSeriesEnvoy.ENVOYS
                    val partNo: String? = envoy.device?.partNumber
                    var partNumber: String? = null
                    if (envoy.device != null && partNo != null) {
                        // find() keeps the first match, so a part number such as 800-00123-r05
                        // becomes 800-00123; with no device, no part number or no match,
                        // partNumber stays null.
                        val pattern: Pattern = Pattern
                            .compile("^800-[0-9]+|880-[0-9]+|883-[0-9]+|860-[0-9]+")
                        val matcher: Matcher = pattern.matcher(partNo)
                        partNumber =
                            if (matcher.find()) {
                                matcher.group(0)
                            } else {
                                null
                            }
                    }
                    if (list.contains(partNumber)) {
                        val swVersion = Version(envoy.device!!.softwareVersion)
                        val expectedVersion = "6.1.0"

                        // The override runs when AppUtil.compareVersions, given 6.1.0 first and
                        // the Envoy version second, returns zero or more.
                        if (AppUtil.compareVersions(expectedVersion, swVersion) >= 0) {
                            Timber.i("M Series Envoy with Solrovo [Ensemble] system, Override M Series parameters to Envoy..")
                            true
                        } else {
                            Timber.i("Not required to override M Series parameters to Envoy..")
                            false
                        }
                    } else {
                        Timber.i("Not required to override M Series parameters to Envoy..")
                        false
                    }
                } else {
                    Timber.i("Not required to override M Series parameters to Envoy..")
                    false
                }
            }?: run {
                Timber.i("Not required to override M Series parameters to Envoy..")
                false
            }

            // overrideMSeriesEnvoyParams is only started here; the tariff step below runs right
            // after it without waiting for OverrideParamsCompleteListener.
            if (overrideParams) {
                repo.overrideMSeriesEnvoyParams(
                    context,
                    OverrideParamsCompleteListener(this)
                )
            }
        }

        // The tariff check applies to both provision and non-provision requests.
        if (repo
                .shouldConsiderTariffForProvision(context)
        ) {
            if (isProvisionRequest) {
                // The verify path tags its TariffCallback with 0 and the read path below with 1,
                // each handing this listener on.
                val tariffCompleteListener =
                    TariffCallback(
                        0,
                        this
                    )
                repo
                    .verifyTariffUpgrade(
                        context,
                        tariffCompleteListener
                    )
            } else {
                val tariffCompleteListener =
                    TariffCallback(
                        1,
                        this
                    )
                repo
                    .getTariffFromEnvoy(
                        context,
                        tariffCompleteListener
                    )
            }
        } else {
            // No tariff update is needed, so marking this as the final step
            callCompleteListener
                .onComplete(
                    true,
                    null
                )
        }
    }
}
