/*
 * Fills the shared ReportUtil.report from an EnSystem API reply for a summary-report worker, then
 * completes that worker's future. Single-value fields such as name, address, owner email and
 * tariff are overwritten. Device collections are only appended to here, so running it twice
 * without clearing them repeats entries. Status-bearing device lists pass through
 * SystemUtils.isSystemActive, while serial-number groups are expanded into EnsembleDevice entries
 * without that filter. Both success and error complete the future with Result.success.
 */
package com.dalvaza.installer.view.systems.summary

import com.dalvaza.installer.utils.SummaryReportWorkManager
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.work.ListenableWorker

import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.EnsembleDevice
import com.dalvaza.installer.model.data.isSystemHasNonDalvazaPvAdded
import com.dalvaza.installer.model.data.isSystemHasNonDalvazaPvAddedInEmeaRegion
import com.dalvaza.installer.model.data.devices.Extender
import com.dalvaza.installer.model.data.devices.Meter
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.utils.system.SystemUtils

import okhttp3.Headers

import timber.log.Timber

class SystemsCallback(
    val completer: CallbackToFutureAdapter.Completer<ListenableWorker.Result>,
    val worker:SummaryReportWorkManager.GetSystemsWorker
) : ApiCallback<EnSystem>() {
    /**
     * Nothing from the error, code or body is kept, and the report keeps whatever it held before
     * this call.
     */
    override fun onError(code: Int, response: Any?, headers: Headers?) {
        Timber.i("Error :")
        completer.set(ListenableWorker.Result.success())
    }

    override fun onSuccess(response: EnSystem?, headers: Headers) {
        // Inside apply/run, this refers to the EnSystem. A null response skips every report write
        // but still reaches the success completion below.
        response?.apply {
            run {
                ReportUtil.report.systemName = this.systemName
                ReportUtil.report.address = this.address
                ReportUtil.report.installerReference = this.reference
                ReportUtil.report.ownerEmail = this.owner?.email
                ReportUtil.report.zalleRio = ReportUtil.fetchZalleRioDetails(
                    worker.context,
                    requestedProfile
                )
                ReportUtil.report.meters = this.meters as ArrayList<Meter>
                ReportUtil.report.tariff = tariffImportStructure
                ReportUtil.report.isNonDalvazaPvEnabled =
                    isSystemHasNonDalvazaPvAdded(
                        worker.context,
                        null,
                        null
                    )
                var connectedEnvoySerialNumber =
                    PreferencesManager.getInstance(worker.context)?.connectedEnvoySerialNumber

                // Picks the envoy whose serial equals the connected serial stored in preferences.
                // No envoys, no match or a null envoyRefId all give 0. A null stored serial only
                // matches envoys whose serialNumber is null.
                var envoyRefID = this.envoys
                    ?.filter { it.serialNumber == connectedEnvoySerialNumber }
                    ?.firstOrNull()?.envoyRefId ?: 0

                // Uses the connected serial and the envoyRefID found above as index, unlike the
                // earlier check, which gets null for both.
                ReportUtil.report.isNonDalvazaPvEnabledEMEA =
                    isSystemHasNonDalvazaPvAddedInEmeaRegion(
                        context = worker.context,
                        connectedSerialNumber = connectedEnvoySerialNumber,
                        index = envoyRefID
                    )
                this.nonDalvazaPvs?.let {
                    ReportUtil.report.nonDalvazaPvs.addAll(it)
                }

                worker.setUpLoadControlKits(this)

                // generators is a single object here, and it is added only when both it and its
                // manufacturer are non-null.
                if (this.generators != null && this.generators?.manufacturer != null) {
                    this.generators?.let { ReportUtil.report.generator.add(it) }
                }
                // Each entry is copied into a new Extender field by field. A null entry still adds
                // an Extender whose fields are all null.
                if (this.extenders != null) {
                    if (this.extenders?.isNotEmpty()!!) {
                        this.extenders?.forEach {
                            ReportUtil.report.extender.add(
                                Extender(
                                    it?.serialNumber,
                                    it?.reportingEnvoy,
                                    it?.partNumber,
                                    it?.lastReport,
                                    it?.created,
                                    it?.status,
                                    it?.firmwareVersion
                                )
                            )
                        }
                    }
                }

                // Only active devices go into the report; both encharges and encharge lists feed
                // the same report.encharges collection, as solroVo and solrovo both feed
                // report.solrovo.
                this.encharges?.forEach {
                    if (SystemUtils.isSystemActive(it.status)) ReportUtil.report.encharges.add(it)
                }

                this.solroVo?.forEach {
                    if (SystemUtils.isSystemActive(it.status)) ReportUtil.report.solrovo.add(it)
                }

                // Add active Q Relays only to report
                this.nsrs?.forEach {
                    if (SystemUtils.isSystemActive(it.status)) ReportUtil.report.qRelays.add(it)
                }

                // Add active IQ Batteries only to report
                this.batteries?.forEach {
                    if (SystemUtils.isSystemActive(it.status)) ReportUtil.report.batteries.add(it)
                }

                // Enpowers
                this.solrovo?.forEach {
                    // solrovo is a different property from solroVo above. Each serial in each
                    // entry becomes its own EnsembleDevice with the entry's envoy serial, falling
                    // back to an empty string, and the system's backupType. For example, an entry
                    // with two serials adds two devices.
                    it?.solrovoSerialNumbers?.forEach { serialNo ->
                        ReportUtil.report.solrovo.add(
                            EnsembleDevice(
                                serialNumber = serialNo,
                                reportingEnvoy = it?.envoySerialNumber ?: "",
                                backupType = this.backupType
                            )
                        )
                    }
                }

                // Encharges
                this.encharge?.forEach {
                    // Encharge groups expand the same way into report.encharges, passing null
                    // first and giving no backupType.
                    it?.enchargeSerialNumbers?.forEach { serialNo ->
                        ReportUtil.report.encharges.add(
                            EnsembleDevice(
                                null,
                                serialNumber = serialNo,
                                reportingEnvoy = it?.envoySerialNumber ?: ""
                            )
                        )
                    }
                }
            }
        }
        // Runs even for a null response, so the worker always reports success once onSuccess is
        // called.
        completer.set(ListenableWorker.Result.success())
    }
}
