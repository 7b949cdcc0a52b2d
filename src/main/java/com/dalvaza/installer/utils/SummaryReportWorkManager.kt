/*
 * Builds a system summary report. A set of WorkManager workers run in parallel; each makes one
 * remote call through OAuth2ApiClientHelper and writes its part into the shared ReportUtil report.
 * createEnlightenSummaryReport clears that report, queues the data workers as one continuation
 * with the system id as input, and gives the continuation's WorkInfo LiveData to
 * EnlightenSummaryReportObserver. When all data workers have ended, the observer queues
 * CreateReportWorker, which writes the file and clears the shared report again. Because every
 * worker writes to ReportUtil.summaryReport, that field links the phases; the manager's
 * workManager field must be set before the observer runs.
 */
package com.dalvaza.installer.utils

import android.content.Context
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.work.ListenableWorker
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkContinuation
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import com.dalvaza.installer.R
import com.dalvaza.installer.ITKApplication
import com.dalvaza.installer.model.data.ActivationData
import com.dalvaza.installer.model.data.DalvazaEventParam
import com.dalvaza.installer.model.data.EnlightenSummaryReport
import com.dalvaza.installer.model.data.EnsembleDevice
import com.dalvaza.installer.model.data.EnsembleResponse
import com.dalvaza.installer.model.data.GeneratorSettings
import com.dalvaza.installer.model.data.devices.Battery
import com.dalvaza.installer.model.data.devices.Meter
import com.dalvaza.installer.model.data.devices.QuaviLio
import com.dalvaza.installer.model.data.devices.TorriLia
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.EnvoyInfoFromEnlighten
import com.dalvaza.installer.model.data.SystemConfig
import com.dalvaza.installer.model.data.SystemConfigParameters
import com.dalvaza.installer.model.data.devices.Inverter
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.model.remote.OAuth2ApiClientHelper
import com.dalvaza.installer.utils.service.SiteDataManager
import com.dalvaza.installer.view.systems.summary.GridVoltageSummaryCallback
import com.dalvaza.installer.view.systems.summary.ReportUtil
import com.dalvaza.installer.view.systems.summary.workers.GetIntegratorGatewaySummaryWorker
import com.google.common.util.concurrent.ListenableFuture
import kotlin.jvm.internal.Ref
import okhttp3.Headers
import timber.log.Timber
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Holds the WorkManager used to run the report workers and the progress text shown while they run.
 * The workers fill the shared ReportUtil report, and CreateReportWorker turns it into a
 * file.
 */
class SummaryReportWorkManager{

    /**
     * Set only by createEnlightenSummaryReport. The observer dereferences it with !!, so the
     * observer must not run before that call.
     */
    var workManager : WorkManager ?= null
    /**
     * Holds loading text while workers run and a warning string if any worker failed. It is set to
     * null when all workers ended with no failure.
     */
    val reportProgress = MutableLiveData<String>()

    /**
     * Starts the data workers of the system's summary report together; once all have ended,
     * EnlightenSummaryReportObserver queues CreateReportWorker (tag "WorkReport"), whose output
     * holds the report file name.
     */
    fun createEnlightenSummaryReport(
        context: Context,
        lifecycleOwner: LifecycleOwner,
        systemId: Long,
        workManager: WorkManager,
        allowPelSummary: Boolean
    ) {
        // Kept so that the observer can later cancel work and enqueue the report request on the
        // same WorkManager.
        this.workManager = workManager
        // Clearing before any worker starts keeps a previous run's data out of this report.
        ReportUtil.clearData()
        // Every request, the report request included, carries this same input, and each worker
        // reads "system_id" with a default of 0L.
        val inputData = workDataOf("system_id" to systemId)
        // By default a request is tagged with its worker's simple class name. The report request
        // is tagged "WorkReport" instead, so its output can be found by that tag.
        fun request(worker: Class<out ListenableWorker>, tag: String = worker.simpleName) =
            OneTimeWorkRequest.Builder(worker).setInputData(inputData).addTag(tag).build()

        // Mutable so that the PEL worker can be appended below.
        val dataWorkers = mutableListOf(
            request(GetSystemsWorker::class.java),
            request(GetActivationDataWorker::class.java),
            request(GetDevicesStatusWorker::class.java),
            request(GetGeneratorsWorker::class.java),
            request(GetMeterSummaryWorker::class.java),
            request(GetInverterSummaryWorker::class.java),
            request(GetGridVoltageSummaryWorker::class.java),
            request(GetIntegratorGatewaySummaryWorker::class.java)
        )
        // This gives nine data workers when PEL summary is allowed and eight otherwise. The
        // observer compares its count to the size of the emitted list, so the total follows
        // automatically.
        if (allowPelSummary) dataWorkers.add(request(GetPELSettingsWorker::class.java))

        // The continuation is boxed in a Ref so that the observer can reach it and remove its
        // observers. The observer casts element back to WorkContinuation.
        val continuation = Ref.ObjectRef<WorkContinuation>()
        // beginWith on a list runs all these requests in parallel, with no order among them, so no
        // worker may rely on another's results.
        continuation.element = workManager.beginWith(dataWorkers)
        continuation.element.enqueue()
        // The observer is bound to lifecycleOwner. If that owner is destroyed before all workers
        // end, LiveData drops the observer and the report request is never queued.
        continuation.element.workInfosLiveData.observe(
            lifecycleOwner,
            EnlightenSummaryReportObserver<List<WorkInfo>>(
                this, context, continuation, lifecycleOwner,
                request(CreateReportWorker::class.java, "WorkReport")
            )
        )
    }

    /**
     * Reads the system record and copies its name, address, reference, owner email, requested
     * profile, meters, tariff, inverters and generators into the shared report.
     */
    class GetSystemsWorker(val context: Context, workerParams: WorkerParameters) : ListenableWorker(context, workerParams) {

        override fun startWork(): ListenableFuture<Result> {
            Timber.i("GetSystemsWorker do work begins...")
            // A missing id becomes 0L, which is still sent to the API.
            val systemId = inputData.getLong("system_id",0L)

            // The future completes only when the completer is set in one of the callback methods
            // below.
            return CallbackToFutureAdapter.getFuture { completer ->
                // The inverters are asked for: the report lists those not associated.
                OAuth2ApiClientHelper.getInstance(context)?.
                getSystem(systemId, "battery_arrays")?.enqueue(object :
                    ApiCallback<EnSystem>() {
                    override fun onError(code: Int, error: Any?, headers: Headers?) {
                        Timber.i("Error : $error")
                        // A failed result is counted as ended by the observer, which then shows
                        // the incomplete-report warning.
                        completer.set(Result.failure())
                    }

                    override fun onSuccess(body: EnSystem?, headers: Headers) {
                        Timber.i("Response : ${body?.systemName}")

                        // A null body writes nothing but still completes with success.
                        if (body!= null){

                            // Each write first creates the report if it is null, so the first
                            // worker to respond after clearData allocates it.
                            if (ReportUtil.summaryReport==null)
                                ReportUtil.summaryReport = EnlightenSummaryReport()
                            ReportUtil.summaryReport!!.systemName = body.systemName
                            if (ReportUtil.summaryReport==null)
                                ReportUtil.summaryReport = EnlightenSummaryReport()
                            ReportUtil.summaryReport!!.address = body.address
                            if (ReportUtil.summaryReport==null)
                                ReportUtil.summaryReport = EnlightenSummaryReport()
                            ReportUtil.summaryReport!!.installerReference = body.reference
                            if (ReportUtil.summaryReport==null)
                                ReportUtil.summaryReport = EnlightenSummaryReport()
                            ReportUtil.summaryReport!!.ownerEmail = body.owner?.email
                            if (ReportUtil.summaryReport==null)
                                ReportUtil.summaryReport = EnlightenSummaryReport()
                            // The requested profile id is looked up in the local database. The
                            // result is null when there is no profile, no database helper or no
                            // DAO.
                            ReportUtil.summaryReport!!.zalleRio = body.requestedProfile?.let {
                                val application = context.applicationContext as ITKApplication
                                application.databaseHelper?.zalleRioDao()?.getZalleRioById(it)
                            }
                            // set meters
                            if (ReportUtil.summaryReport==null)
                                ReportUtil.summaryReport = EnlightenSummaryReport()
                            // The cast requires body.meters to be a non-null ArrayList; any other
                            // value throws inside this callback. The same holds for body.inverters
                            // below.
                            ReportUtil.summaryReport!!.meters = body.meters as ArrayList<Meter>
                            if (ReportUtil.summaryReport==null)
                                ReportUtil.summaryReport = EnlightenSummaryReport()
                            ReportUtil.summaryReport!!.tariff = body.tariffImportStructure
                            // set inverters not associated
                            if (ReportUtil.summaryReport==null)
                                ReportUtil.summaryReport = EnlightenSummaryReport()
                            ReportUtil.summaryReport!!.invertersNotAssociated = body.inverters as ArrayList<Inverter>

                            // A generator is added only when it has a manufacturer.
                            // GetGeneratorsWorker appends to the same generator list, so that list
                            // can hold entries from both workers.
                            body.generators?.manufacturer?.let {
                                body.generators?.let {generators->
                                    if (ReportUtil.summaryReport==null)
                                        ReportUtil.summaryReport = EnlightenSummaryReport()
                                    ReportUtil.summaryReport!!.generator.add(generators)
                                }

                            }

                        }

                        completer.set(Result.success())
                    }
                })
            }
        }

        /** The system's load control kits (scanned and ordered) go into the report as they are. */
        fun setUpLoadControlKits(system: EnSystem) {
            // A system without load control kits gets an empty QuaviLio, so the field is never
            // left null.
            ReportUtil.getReport().quaviLio = system.quaviLio ?: QuaviLio()
        }
    }

    /**
     * Builds the lists of Solrovo and Encharge serial numbers from activation data. These fill the
     * report's "not associated" lists.
     */
    class GetActivationDataWorker(private val context: Context, workerParams: WorkerParameters) : ListenableWorker(context, workerParams) {

        /**
         * CallbackToFutureAdapter uses the value returned from this lambda only as a debug label,
         * so returning the enqueue result has no effect on the future.
         */
        override fun startWork(): ListenableFuture<Result> =
            CallbackToFutureAdapter.getFuture { completer ->
                Timber.i("GetActivationDataWorker do work begins...")
                val systemId = inputData.getLong("system_id",0L)
                return@getFuture OAuth2ApiClientHelper.getInstance(context)?.getSystemById(systemId)?.enqueue(object :
                    ApiCallback<ActivationData>() {
                    override fun onError(code: Int, error: Any?, headers: Headers?) {
                        Timber.i("Error : $error")

                        completer.set(Result.failure())
                    }

                    override fun onSuccess(body: ActivationData?, headers: Headers) {

                        Timber.i("Response - Encharge Count : ${body?.expectedEnchargeCount} Solrovo Count : ${body?.expectedSolrovoCount}")

                        // Hash sets drop entries that are equal by EnsembleDevice.equals, so a
                        // serial repeated within the response appears once if all its fields
                        // match.
                        val listofSolrovo = hashSetOf<EnsembleDevice>()
                        val listofEncharge = hashSetOf<EnsembleDevice>()

                        body?.solrovo?.forEach { solrovo->
                            solrovo?.solrovoSerialNumbers?.forEach {serialNo->
                                serialNo?.let {
                                    // Null serial numbers are skipped, a missing envoy serial
                                    // becomes "", and a missing backup type becomes 0. For
                                    // example, serials [A, null, B] under one envoy give two
                                    // entries.
                                    val ensembleDetail = EnsembleDevice(serialNumber = it,
                                                                            reportingEnvoy = solrovo.envoySerialNumber?:"",
                                                                            backupType = body.backupType ?: 0)
                                    listofSolrovo.add(ensembleDetail)
                                }
                            }
                        }

                        body?.encharge?.forEach {encharges->
                            encharges?.enchargeSerialNumbers?.forEach {serialNo->
                                serialNo?.let {
                                    // Encharge entries carry no backup type; only Solrovo entries
                                    // take it from the response.
                                    val ensembleDetail = EnsembleDevice(serialNumber = it,
                                                                            reportingEnvoy = encharges.envoySerialNumber?: "")
                                    listofEncharge.add(ensembleDetail)
                                }
                            }
                        }

                        if (ReportUtil.summaryReport==null)
                            ReportUtil.summaryReport = EnlightenSummaryReport()
                        // Both lists are replaced outright, so a null body stores two empty sets.
                        ReportUtil.summaryReport!!.enchargesNotAssociated =
                            listofEncharge
                        if (ReportUtil.summaryReport==null)
                            ReportUtil.summaryReport = EnlightenSummaryReport()
                        ReportUtil.summaryReport!!.solrovoNotAssociated =
                            listofSolrovo

                        // Success is reported even when the body was null.
                        completer.set(Result.success())
                    }
                })
            }
    }

    /**
     * Loads Encharge, Solrovo, Q relay and AC battery devices in one request; the type names
     * listed below select the devices wanted.
     */
    class GetDevicesStatusWorker(private val context: Context, workerParams: WorkerParameters) : ListenableWorker(context, workerParams) {

        override fun startWork(): ListenableFuture<Result> {
            Timber.i("GetDevicesStatusWorker do work begins...")
            val systemId = inputData.getLong("system_id",0L)
            // The types are sent as one comma-separated value. Response groups are matched against
            // these same strings below, and groups of any other type are ignored.
            val deviceType = "encharges,enpowers,q_relays,ac_batteries"

            return CallbackToFutureAdapter.getFuture { completer ->
                if ( SiteDataManager.getInstance().isEnvoyReportingStage() != true ) {
                    Timber.i("GetDevicesStatusWorker Stage is less than 3")
                    // completer.set returns a Boolean, which only becomes the future's debug
                    // label.
                    return@getFuture completer.set(Result.failure())
                }
                OAuth2ApiClientHelper.getInstance(context)?.
                getEnsembleDevices(systemId, deviceType)?.enqueue(object :
                    ApiCallback<List<EnsembleResponse>>() {
                    override fun onError(code: Int, error: Any?, headers: Headers?) {
                        Timber.i("Error : $error")
                        completer.set(Result.failure())
                    }

                    override fun onSuccess(body: List<EnsembleResponse>?, headers: Headers) {
                        Timber.i("Response :$body")

                        // Groups whose device list is null or empty are skipped before their type
                        // is checked.
                        body?.forEach {ensembleresponse->
                            if (!ensembleresponse.devices.isNullOrEmpty())
                            {
                                if (ensembleresponse.type == "encharges"){
                                    // Status is compared case-insensitively, so "retired" is
                                    // skipped as well; a device with a null status is kept.
                                    ensembleresponse.devices?.forEach { device->
                                        if (device.status?.uppercase() != "RETIRED")
                                        {
                                            if (ReportUtil.summaryReport==null)
                                                ReportUtil.summaryReport = EnlightenSummaryReport()
                                            ReportUtil.summaryReport!!.encharges.add(device)
                                        }
                                    }
                                }
                                else if (ensembleresponse.type == "enpowers"){
                                    // Devices of type "enpowers" go into the report's solrovo
                                    // list.
                                    ensembleresponse.devices?.forEach { device->
                                        if (device.status?.uppercase() != "RETIRED")
                                        {
                                            if (ReportUtil.summaryReport==null)
                                                ReportUtil.summaryReport = EnlightenSummaryReport()
                                            ReportUtil.summaryReport!!.solrovo.add(device)
                                        }
                                    }
                                }
                                else if (ensembleresponse.type == "q_relays"){
                                    // Q relays are wrapped in TorriLia before being stored.
                                    ensembleresponse.devices?.forEach { device->
                                        if (device.status?.uppercase() != "RETIRED")
                                        {
                                            if (ReportUtil.summaryReport==null)
                                                ReportUtil.summaryReport = EnlightenSummaryReport()
                                            ReportUtil.summaryReport!!.qRelays.add(TorriLia(device))
                                        }
                                    }
                                }
                                else if (ensembleresponse.type == "ac_batteries"){
                                    // AC batteries are wrapped in Battery before being stored.
                                    ensembleresponse.devices?.forEach { device->
                                        if (device.status?.uppercase() != "RETIRED")
                                        {
                                            if (ReportUtil.summaryReport==null)
                                                ReportUtil.summaryReport = EnlightenSummaryReport()
                                            ReportUtil.summaryReport!!.batteries.add(Battery(device))
                                        }
                                    }
                                }
                            }
                        }
                        // Success is set even when the body is null or every device was retired.
                        completer.set(Result.success())
                    }
                })
            }
        }
    }

    /**
     * Runs after the data workers, on the request tagged "WorkReport". It names the file, stamps
     * the report, generates the file through EnlightenSummaryReportHelper and logs the outcome as
     * an event.
     */
    class CreateReportWorker(val context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {
        override fun doWork(): Result {
            Timber.i("CreateReportWorker dowork begins...")
            // Reads the same "system_id" input as the data workers, because the shared request
            // helper built this request too.
            val systemId = inputData.getLong("system_id",0L)
            val date = Date()
            // The pattern gives day, short month name, year and 12-hour time with an AM/PM marker,
            // formatted in the device's default locale.
            val dateFormat = SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.getDefault())
            // For system id 42, the name is the localized "system" string, then "_42_", then the
            // formatted time.
            var reportFileName = context.getString(R.string.system) + "_" + systemId + "_"
            reportFileName = reportFileName + dateFormat.format(date)

            // Only the success result carries this output; on failure no file name is returned.
            val reportData = workDataOf(
                "report_file_name" to reportFileName
            )
            // The report's createdAt is the same Date used in the file name, so the two match.
            ReportUtil.getReport().createdAt = date
            val isReportValid = (ReportUtil.getReport())

            Timber.i("Report generate begins..")
            // generate returns a Boolean, which decides between a "done" event with success and a
            // "failed" event with failure.
            val result = if (EnlightenSummaryReportHelper().generate(context, reportFileName, ReportUtil.getReport())) {
                DalvazaEventManager.getInstance(context)?.logEvent(
                    "summary_report_generation_status",
                    DalvazaEventParam(status = "done")
                )
                Timber.i("Report generate successful..")
                Result.success(reportData)
            } else {
                DalvazaEventManager.getInstance(context)?.logEvent(
                    "summary_report_generation_status",
                    DalvazaEventParam(status = "failed")
                )
                Timber.i("Report generate failure..")
                Result.failure()
            }
            // The report is cleared whatever the outcome, so the next run starts empty. Only the
            // file name leaves this worker.
            ReportUtil.clearData()
            return result
        }
    }

    /**
     * Collects the active microinverters of the system into the shared report. It is gated on the
     * reporting stage.
     */
    class GetInverterSummaryWorker(private val context: Context, workerParams: WorkerParameters) : ListenableWorker(context, workerParams) {

        override fun startWork(): ListenableFuture<Result> {

            // The stage check runs inside the future, so a stage that is not reporting completes
            // the worker with failure and no request is made.
            return CallbackToFutureAdapter.getFuture { completer ->
                if ( SiteDataManager.getInstance().isEnvoyReportingStage() != true ) {
                    Timber.i("GetInverterSummaryWorker Stage is less than 3")
                    return@getFuture completer.set(Result.failure())
                }
                Timber.i("GetInverterSummaryWorker do work begins...")
                val systemId = inputData.getLong("system_id",0L)
                // Only the last filter is given: inverters in the "active" state. The two nulls
                // leave the other filters unset.
                OAuth2ApiClientHelper.getInstance(context)?.
                getInvertersData(systemId, null, null, "active")?.enqueue(object :
                    ApiCallback<List<Inverter>>() {
                    override fun onError(code: Int, response: Any?, headers: Headers?) {
                        Timber.i("Error : $response")
                        completer.set(Result.failure())
                    }

                    override fun onSuccess(response: List<Inverter>?, headers: Headers) {
                        Timber.i("Response :$response")
                        // Results are appended rather than assigned; the report is emptied by
                        // clearData before the run begins.
                        response?.let { ReportUtil.getReport().microinverters.addAll(it) }
                        completer.set(Result.success())
                    }
                })
            }
        }
    }

    /**
     * Stores the PEL settings of the system config in the report. A null body leaves any earlier
     * value in place.
     */
    class GetPELSettingsWorker(private val context: Context, workerParams: WorkerParameters) : ListenableWorker(context, workerParams) {

        /**
         * This worker is queued only when createEnlightenSummaryReport is called with
         * allowPelSummary true, and unlike some workers it has no stage check.
         */
        override fun startWork(): ListenableFuture<Result> {

            Timber.i("GetPELSettingsWorker do work begins...")
            val systemId = inputData.getLong("system_id",0L)

            return CallbackToFutureAdapter.getFuture { completer ->
                OAuth2ApiClientHelper.getInstance(context)?.getSystemConfig(systemId, SystemConfigParameters.PEL.stringRes!!)?.enqueue(object :
                    ApiCallback<SystemConfig>() {
                    override fun onError(code: Int, response: Any?, headers: Headers?) {
                        Timber.i("Error :$response")

                        completer.set(Result.failure())
                    }

                    override fun onSuccess(response: SystemConfig?, headers: Headers) {
                        Timber.i("Response :${response?.pelSettingsConfig}")
                        // Missing PEL data leaves the report field as it was, yet the worker still
                        // succeeds.
                        response?.pelSettingsConfig?.data?.let {
                            ReportUtil.getReport().pelSettings = it
                        }
                        completer.set(Result.success())
                    }
                })
            }
        }
    }

    /**
     * Stores the envoys of the system as Enlighten reports them in the report and only runs once
     * the envoy is in its reporting stage.
     */
    class GetMeterSummaryWorker(private val context: Context, workerParams: WorkerParameters) : ListenableWorker(context, workerParams) {

        override fun startWork(): ListenableFuture<Result> {

            return CallbackToFutureAdapter.getFuture { completer ->
                if ( SiteDataManager.getInstance().isEnvoyReportingStage() != true ) {
                    Timber.i("GetMeterSummaryWorker Stage is less than 3")
                    return@getFuture completer.set(Result.failure())
                }
                Timber.i("GetMeterSummaryWorker do work begins...")
                    val systemId = inputData.getLong("system_id",0L)
                OAuth2ApiClientHelper.getInstance(context)?.
                 getEnvoyInfo(systemId)?.enqueue(object :
                    ApiCallback<List<EnvoyInfoFromEnlighten>>() {
                    override fun onError(code: Int, response: Any?, headers: Headers?) {
                        Timber.i("Error : $response")
                        completer.set(Result.failure())
                    }

                    override fun onSuccess(response: List<EnvoyInfoFromEnlighten>?, headers: Headers) {
                        Timber.i("Response :$response")

                        if (response!=null)
                        {
                            // The envoy list replaces envoySummary as a whole instead of being
                            // merged.
                            ReportUtil.getReport().envoySummary = response
                        }
                        completer.set(Result.success())
                    }
                })
            }
        }
    }

    /**
     * Merges the grid voltage profile groups into the report by key (GridVoltageSummaryCallback),
     * so a key that is already present is overwritten.
     */
    class GetGridVoltageSummaryWorker(val context: Context, workerParams: WorkerParameters) : ListenableWorker(context, workerParams) {

        override fun startWork(): ListenableFuture<Result> {
            Timber.i("GetGridVoltageSummaryWorker do work begins...")
            val systemId = inputData.getLong("system_id",0L)

            // GridVoltageSummaryCallback receives the completer and this worker, and is what
            // completes the future.
            return CallbackToFutureAdapter.getFuture { completer ->
                OAuth2ApiClientHelper.getInstance(context)?.getGridVoltageSummary(systemId)
                    ?.enqueue(GridVoltageSummaryCallback(completer, this))
            }
        }
    }

    /**
     * Appends the system's generator settings to the report's generator list, the list
     * GetSystemsWorker also adds to. Unlike the stage-gated workers, it runs without a stage
     * check.
     */
    class GetGeneratorsWorker(private val context: Context, workerParams: WorkerParameters) : ListenableWorker(context, workerParams) {

        override fun startWork(): ListenableFuture<Result> {
            Timber.i("GetGeneratorWorker do work begins...")
            val systemId = inputData.getLong("system_id",0L)

            return CallbackToFutureAdapter.getFuture { completer ->
                OAuth2ApiClientHelper.getInstance(context)?.
                getSystemGenerators(systemId)?.enqueue(object : ApiCallback<GeneratorSettings>() {
                    override fun onError(code: Int, error: Any?, headers: Headers?) {
                        Timber.i("Error : $error")
                        completer.set(Result.failure())
                    }

                    override fun onSuccess(body: GeneratorSettings?, headers: Headers) {
                        Timber.i("Response : $body")
                        // Handle the response body
                        if (body!= null)
                        {
                            if (ReportUtil.summaryReport==null)
                                ReportUtil.summaryReport = EnlightenSummaryReport()
                            // Each successful response adds one entry, so the generator list can
                            // hold this entry and one from GetSystemsWorker.
                            ReportUtil.summaryReport!!.generator.add(body)
                        }

                        // Success is set even when the body was null and nothing was added.
                        completer.set(Result.success())
                    }
                })
            }
        }
    }
}
