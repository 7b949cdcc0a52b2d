/*
 * Compares the devices the Envoy reports with those recorded for the site and writes the outcome
 * into the repo's envoyProvision statuses. It runs as the callback of repo.getProvisioning,
 * started by ProvisionVerificationCallback, and reads the repo, context, withEnsemble and final
 * listener from that outer callback. Microinverters, then batteries, then Q relays (only when the
 * site enables them) each get a provisioned count, one analytics entry per site device and a
 * status-list refresh. It then either moves on to Ensemble pairing or ends verification and
 * notifies the outer listener.
 */
package com.dalvaza.installer.repository

import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.devices.Battery
import com.dalvaza.installer.model.data.devices.Device
import com.dalvaza.installer.model.data.DalvazaEventParam
import com.dalvaza.installer.model.data.envoy.DeviceType
import com.dalvaza.installer.model.data.envoy.EnvoyDeviceEntity
import com.dalvaza.installer.model.data.envoy.EnvoyDevicesProvision
import com.dalvaza.installer.model.data.envoy.EnvoyProvision
import com.dalvaza.installer.model.data.envoy.ProvisionState
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import com.dalvaza.installer.utils.DalvazaEventManager
import java.util.LinkedList
import kotlin.Pair
import kotlin.math.max

class ProvisionDevicesCallback(
    val outerCallback: ProvisionVerificationCallback,
) : CallCompleteListener<Any?> {

    override fun onComplete(b: Boolean?, o: Any?) {
        (o as EnvoyDevicesProvision?)
        val nameValuePairs = mutableListOf<Pair<String, DalvazaEventParam?>>()

        // Shows a verifying status for microinverters before the comparison. The status list is
        // refreshed after every stage so the screen follows progress. A null envoyProvision skips
        // the status update, but the refresh still runs.
        outerCallback.repo.envoyProvision?.apply {
            pcuProvision = EnvoyProvision.DeviceProvision(
                statusMessage = outerCallback.context.getString(R.string.verifying)
            )
        }
        outerCallback.repo.updateProvisionStatusList(outerCallback.context)

        // Flattens the Envoy report into one EnvoyDeviceEntity per serial number under each part
        // number. A missing report, device type, part list or serial list adds nothing, so the
        // result is never null.
        val onEnvoyInverters = outerCallback.repo.devicesOnEnvoy
            ?.getDevices(DeviceType.MICROINVERTER)
            ?.partNumbers
            ?.flatMap { partNumber ->
                partNumber.serialNumbers?.map { serialNumber ->
                    EnvoyDeviceEntity(
                        partNumber.partNumber,
                        serialNumber.namber
                    )
                } ?: listOf()
            } ?: listOf()

        val onSiteInverters = outerCallback.repo.invertersOnSite

        // Despite the names, these lists hold differences: Envoy devices absent from the site
        // list, and site devices absent from the Envoy list, matched by equals.
        val envoyIntersection: LinkedList<EnvoyDeviceEntity> = LinkedList()
        val onSiteIntersection: LinkedList<Device> = LinkedList()

        val maxSize = max(onEnvoyInverters.size, onSiteInverters.size)
        // One pass over the longer list covers both lists. The range includes maxSize, so the
        // index checks keep every read inside its list. Each lookup uses contains, so the pass is
        // quadratic in the list sizes.
        for (i in 0..maxSize) {
            if (i < onEnvoyInverters.size && !onSiteInverters.contains(onEnvoyInverters[i])) {
                envoyIntersection.add(onEnvoyInverters[i])
            }
            if (i < onSiteInverters.size && !onEnvoyInverters.contains(onSiteInverters[i])) {
                onSiteIntersection.add(onSiteInverters[i])
            }
        }

        // Site devices found on the Envoy count as provisioned. For example, 10 on site with 2
        // missing gives 8, the status "(8/10)" and isProvisioned false. An empty site gives
        // "(0/0)" and true.
        val provisionedInverters = onSiteInverters.size - onSiteIntersection.size

        try {
            // Adds one analytics entry per site inverter with its serial number and status. Any
            // exception while building the entries is swallowed, so event data never stops the
            // provisioning check.
            onSiteInverters.forEach { device ->
                nameValuePairs.add(Pair("microinverter_sn_provision", DalvazaEventParam(
                    serialNumber = device.deviceId,
                    status = if (onSiteIntersection.contains(device)) "not-provisioned" else "provisioned"
                )))
            }
        } catch (_: Exception) { }


        outerCallback.repo.envoyProvision?.apply {
            pcuProvision = EnvoyProvision.DeviceProvision(
                isProvisioned = provisionedInverters == onSiteInverters.size,
                statusMessage = outerCallback.context.getString(
                    R.string.provisioned,
                    "($provisionedInverters/${onSiteInverters.size})"
                )
            )
        }
        outerCallback.repo.updateProvisionStatusList(outerCallback.context)

        // Batteries repeat the inverter steps, ending in acbProvision and acb_sn_provision
        // entries.
        val onEnvoyBatteries = outerCallback.repo.devicesOnEnvoy
            ?.getDevices(DeviceType.BATTERY)
            ?.partNumbers
            ?.flatMap { partNumber ->
                partNumber.serialNumbers?.map { serialNumber ->
                    EnvoyDeviceEntity(
                        partNumber.partNumber,
                        serialNumber.namber
                    )
                } ?: listOf()
            } ?: listOf()

        val onSiteBatteries = outerCallback.repo.batteriesOnSite

        val envoyBatteryIntersection: LinkedList<EnvoyDeviceEntity> = LinkedList()
        val onSiteBatteryIntersection: LinkedList<Device> = LinkedList()

        val maxBatteriesSize = max(onEnvoyBatteries.size, onSiteBatteries.size)
        for (i in 0..maxBatteriesSize) {
            if (i < onEnvoyBatteries.size && !onSiteBatteries.contains(onEnvoyBatteries[i])) {
                envoyBatteryIntersection.add(onEnvoyBatteries[i])
            }
            if (i < onSiteBatteries.size && !onEnvoyBatteries.contains(onSiteBatteries[i])) {
                onSiteBatteryIntersection.add(onSiteBatteries[i])
            }
        }

        val provisionedBatteries = onSiteBatteries.size - onSiteBatteryIntersection.size

        try {
            onSiteBatteries.forEach { device ->
                nameValuePairs.add(Pair("acb_sn_provision", DalvazaEventParam(
                    serialNumber = device.deviceId,
                    status = if (onSiteBatteryIntersection.contains(device)) "not-provisioned" else "provisioned"
                )))
            }
        } catch (_: Exception) { }


        if (outerCallback.withEnsemble && onEnvoyBatteries.isNotEmpty() && onSiteBatteries.isEmpty()) { // site has no batteries: take the ones reported by the Envoy
            with(outerCallback.repo.systemData) {
                // This happens only when systemData has a value. onSiteBatteries was read earlier,
                // so acbProvision still reports the site's empty list as "(0/0)".
                value?.apply {
                    batteries = onEnvoyBatteries.map { Battery(id = it.deviceId.orEmpty()) }
                }
            }
        }

        outerCallback.repo.envoyProvision?.apply {
            acbProvision = EnvoyProvision.DeviceProvision(
                isProvisioned = provisionedBatteries == onSiteBatteries.size,
                statusMessage = outerCallback.context.getString(
                    R.string.provisioned,
                    "($provisionedBatteries/${onSiteBatteries.size})"
                )
            )
        }
        outerCallback.repo.updateProvisionStatusList(outerCallback.context)


        // Q relays are compared only when the site's system data enables them. Otherwise
        // nsrProvision keeps its earlier value and no nsr_sn_provision entries are logged.
        with(outerCallback.repo.systemData) {
            if (value?.isTorriLiaEnabled(outerCallback.context) == true) {
                val onEnvoyTorriLia = outerCallback.repo.devicesOnEnvoy
                    ?.getDevices(DeviceType.Q_RELAY)
                    ?.partNumbers
                    ?.flatMap { partNumber ->
                        partNumber.serialNumbers?.map { serialNumber ->
                            EnvoyDeviceEntity(
                                partNumber.partNumber,
                                serialNumber.namber
                            )
                        } ?: listOf()
                    } ?: listOf()

                val onSiteNSR = outerCallback.repo.qRelaysOnSite

                val envoyTorriliaIntersection: LinkedList<EnvoyDeviceEntity> = LinkedList()
                val onSiteTorriliaIntersection: LinkedList<Device> = LinkedList()

                val maxTorriLiaSize = max(onEnvoyTorriLia.size, onSiteNSR.size)
                for (i in 0..maxTorriLiaSize) {
                    if (i < onEnvoyTorriLia.size && !onSiteNSR.contains(onEnvoyTorriLia[i])) {
                        envoyTorriliaIntersection.add(onEnvoyTorriLia[i])
                    }
                    if (i < onSiteNSR.size && !onEnvoyTorriLia.contains(onSiteNSR[i])) {
                        onSiteTorriliaIntersection.add(onSiteNSR[i])
                    }
                }

                val provisionedQRelays = onSiteNSR.size - onSiteTorriliaIntersection.size

                try {
                    onSiteNSR.forEach { device ->
                        nameValuePairs.add(Pair("nsr_sn_provision", DalvazaEventParam(
                            serialNumber = device.deviceId,
                            status = if (onSiteTorriliaIntersection.contains(device)) "not-provisioned" else "provisioned"
                        )))
                    }
                } catch (_: Exception) { }


                outerCallback.repo.envoyProvision?.apply {
                    nsrProvision = EnvoyProvision.DeviceProvision(
                        isProvisioned = provisionedQRelays == onSiteNSR.size,
                        statusMessage = outerCallback.context.getString(
                            R.string.provisioned,
                            "($provisionedQRelays/${onSiteNSR.size})"
                        )
                    )
                }

                outerCallback.repo.updateProvisionStatusList(outerCallback.context)
            }
        }

        // Entries from every stage go out in a single logEvents call, and only for a provisioning
        // request. A verification-only run logs nothing.
        if (outerCallback.repo.provisionRequest) {
            DalvazaEventManager.getInstance(outerCallback.context)?.logEvents(nameValuePairs)
        }

        // With Ensemble enabled on an Ensemble or EMEA system, work continues with pairing through
        // EnsemblePairingCallback, which receives this callback. The outer listener is not called
        // here on that path.
        if (outerCallback.withEnsemble && (outerCallback.repo.systemData.value?.isEnsembleSystem(outerCallback.context) == true
                    || outerCallback.repo.systemData.value?.isEmeaSystem(outerCallback.context) == true
                    )
        ) {
            outerCallback.repo.getEnsemblePairing(
                outerCallback.context,
                EnsemblePairingCallback(this)
            )
        } else {
            // The completion state is set only for a verification-only run. Either way the
            // listener gets true, even when some devices were not provisioned.
            if (!outerCallback.repo.provisionRequest) {
                outerCallback.repo.provisionState.value =
                    ProvisionState.PROVISION_VERIFICATION_COMPLETE
            }
            outerCallback.callCompleteListener?.onComplete(true, null)
        }
    }
}
