/*
 * Gathers the data for a summary report once a connection succeeds. It fires a set of API calls
 * and background jobs, each tied to a StepCallback with its own index. It builds the report file
 * once the expected number of calls has finished. envoyReport is recreated for each run and filled
 * in by the callbacks, callCounts counts finished calls, and totalCalls grows as optional calls
 * are added. createReport is where counting and file generation meet.
 */
package com.dalvaza.installer.repository

import com.dalvaza.installer.view.systems.SelroBexBaseRepo

import android.content.Context
import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.EnvoyReport
import com.dalvaza.installer.model.data.ErrorShow
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.model.data.envoy.EnsembleInventory
import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.model.remote.EnvoyApiClientHelper
import com.dalvaza.installer.utils.EnvoyReportHelper
import com.dalvaza.installer.utils.SystemUtils
import com.dalvaza.installer.utils.service.SiteDataManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import unnamed.StepCallback
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.atomic.AtomicInteger
import kotlin.jvm.internal.Ref

class EnvoySummaryRepo : SelroBexBaseRepo() {

    /**
     * AgfDetailsCallback writes into this with a safe call, so while it is null that section's
     * data is dropped.
     */
    var envoyReport: EnvoyReport? = null
    var reportFileName = MutableLiveData<String>()
    var callCounts: AtomicInteger = AtomicInteger()
    /**
     * Expected number of finished calls before the file is built: 5 base calls, raised for
     * ensemble, generator, PCS and PEL steps.
     */
    var totalCalls = 5
    /**
     * When false, a successful connection skips the whole report run.
     */
    var shouldGenerateReport = true
    var reportProgress = MutableLiveData<String>()

    // Counts one finished call; once every call is done the report file is generated.
    fun createReport(context: Context, isIncomplete: Boolean) {
        // incrementAndGet keeps the count consistent when callbacks finish on different threads.
        // With totalCalls 5, calls one to four only update the loading text, and the fifth sees 5
        // and generates the file.
        if (callCounts.incrementAndGet() >= totalCalls) {
            if (isIncomplete) {
                setError(context.getString(R.string.warning_summary_report_generated_is_incomplete_please_try_again),
                        Exception(context.getString(R.string.warning_summary_report_generated_is_incomplete_please_try_again)),
                        ErrorShow.TOAST, ErrorType.ENVOY)
            }
            val date = Date()
            val format = SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.getDefault())
            // A missing serial number puts "X" in the file name, so a name is always built.
            val serialNumber = envoyReport?.envoy?.device?.serialNumber ?: "X"
            val fileName = context.getString(R.string.envoy) + "_" + serialNumber + "_" + format.format(date)
            envoyReport?.createdAt = date
            val system = systemData.value
            val report = envoyReport
            // Without system data or a report no file is written and reportFileName keeps its old
            // value, yet loading is still cleared.
            if (system != null && report != null) {
                EnvoyReportHelper.generate(context, system, fileName, report)
                reportFileName.value = fileName
            }
            setLoading()
        } else {
            // The text shows finished against expected calls, for example 3 of 5.
            setLoading(context.getString(R.string.loading_, callCounts.get(), totalCalls))
        }
    }

    // Looks up a device by serial number in the first inventory of the given type.
    fun getEnsembleDevice(serialNumber: String?, type: EnsembleInventory.DeviceType,
                          inventories: List<EnsembleInventory>): EnsembleInventory.Device? {
        // A null inventory type compares as an empty string and so matches no enum name.
        // TextUtils.equals treats two null serials as equal.
        val inventory = inventories.firstOrNull { (it.type?.toUpperCase() ?: "") == type.name } ?: return null
        return inventory.devices?.firstOrNull { TextUtils.equals(serialNumber, it.serialNum) }
    }

    override fun connectToEnvoy(context: Context, ip: String, serialNumber: String, global: Boolean, isRefreshRequest: Boolean, listener: StatusListener?) {
        super.connectToEnvoy(context, ip, serialNumber, global, isRefreshRequest, object : StatusListener {
            override fun onComplete(result: Boolean) {
                // Only a successful connection with report generation enabled starts a run.
                if (!result || !shouldGenerateReport)
                    return

                // Counters and the report are reset before any call is enqueued, so no finished
                // call is counted against a previous run.
                totalCalls = 5
                callCounts = AtomicInteger()
                envoyReport = EnvoyReport(envoyInfo.value)

                setLoading(context.getString(R.string.loading))
                val db = DatabaseHelper.getInstance(context)
                val site = SiteDataManager.getInstance().site
                val siteId = site?.let { it.systemId.toString() }
                // pcsSetting stays null unless a site, its id and the database are all available,
                // and a null value leaves the PCS job off.
                val pcsSetting = if (site == null || siteId == null || db == null)
                    null
                else
                    db.pcsSettingDao()?.getPcsDetail(siteId)

                // A single flag is shared by every StepCallback of this run.
                val isReportReady = Ref.BooleanRef()
                isReportReady.element = false

                val homeStatusListener = StepCallback(0, this@EnvoySummaryRepo, isReportReady, context)
                EnvoyApiClientHelper.getClient(context)
                        ?.getStatus()
                        ?.enqueue(HomeStatusCallback(this@EnvoySummaryRepo, context, homeStatusListener))

                val agfProfileListener = StepCallback(1, this@EnvoySummaryRepo, isReportReady, context)
                EnvoyApiClientHelper.getClient(context)
                        ?.getAgfProfiles()
                        ?.enqueue(AgfCallback(this@EnvoySummaryRepo, agfProfileListener, context))

                val metersListener = StepCallback(2, this@EnvoySummaryRepo, isReportReady, context)
                EnvoyApiClientHelper.getClient(context)
                        ?.getMeters()
                        ?.enqueue(MetersCallback(this@EnvoySummaryRepo, metersListener, context))

                val metersReadingsListener = StepCallback(3, this@EnvoySummaryRepo, isReportReady, context)
                EnvoyApiClientHelper.getClient(context)
                        ?.getMetersReadings()
                        ?.enqueue(MetersReadingsCallback(this@EnvoySummaryRepo, metersReadingsListener, context))

                val inventoryListener = StepCallback(4, this@EnvoySummaryRepo, isReportReady, context)
                val inventoryCallback = NonEnsembleInventoryCallback(this@EnvoySummaryRepo, context, inventoryListener)
                EnvoyApiClientHelper.getClient(context)
                        ?.getInventory()
                        ?.enqueue(InventoryCallback(this@EnvoySummaryRepo, inventoryCallback, context))


                // totalCalls is assigned 6 and then 7 before the PCS and PEL steps increment it,
                // so this order matters. An ensemble system with a generator, PCS enabled and PEL
                // allowed goes 5, 6, 7, 8, 9.
                if (systemData.value?.isEnsembleSystem(context) == true) {
                    totalCalls = 6
                    CoroutineScope(Dispatchers.IO).launch(block = EnsembleDataJob(
                            this@EnvoySummaryRepo,
                            StepCallback(5, this@EnvoySummaryRepo, isReportReady, context),
                            context
                    ))
                    if (systemData.value?.generators?.manufacturer != null) {
                        totalCalls = 7
                        CoroutineScope(Dispatchers.IO).launch(block = GeneratorDataJob(
                                this@EnvoySummaryRepo,
                                context,
                                StepCallback(6, this@EnvoySummaryRepo, isReportReady, context)
                        ))
                    }

                    // Any one of the three enabled options adds the PCS job; a null pcsSetting
                    // makes all three checks false.
                    if (pcsSetting?.mainPanelCompatibility?.enabled == true
                            || pcsSetting?.pvOversubscription?.enabled == true
                            || pcsSetting?.enchargeOversubscription?.enabled == true) {
                        totalCalls++
                        CoroutineScope(Dispatchers.IO).launch(block = PcsDataJob(
                                this@EnvoySummaryRepo,
                                context,
                                StepCallback(7, this@EnvoySummaryRepo, isReportReady, context)
                        ))
                    }
                }

                if (SystemUtils.shouldAllowPelSummary(context, systemData.value)) {
                    // This increments rather than assigns, so the ensemble, generator and PCS
                    // calls counted above are kept in the total.
                    totalCalls++
                    val pelSettingsListener = StepCallback(8, this@EnvoySummaryRepo, isReportReady, context)
                    EnvoyApiClientHelper.getClient(context)
                            ?.getPELSettings()
                            ?.enqueue(PelSettingsCallback(this@EnvoySummaryRepo, pelSettingsListener, context))
                }
            }
        })
    }
}
