/*
 * Runs as a WorkManager job that loads one system's integrator gateway records from the server and
 * stores a summarized copy in the shared in-memory report held by ReportUtil. startWork reads
 * system_id from the input data, enqueues the asynchronous call, and completes the returned future
 * from the callback. Both the success and error callbacks finish with Result.success, so this work
 * never reports failure. On an error or a null response, the report's integratorGatewaySummaryInfo
 * is left as it was.
 */
package com.dalvaza.installer.view.systems.summary.workers

import android.content.Context
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import com.dalvaza.installer.model.data.AssociatedEnvoySummaryInfo
import com.dalvaza.installer.model.data.IntegratorGatewayInfoFromEnlighten
import com.dalvaza.installer.model.data.IntegratorGatewaySummaryInfo
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.model.remote.OAuth2ApiClientHelper
import com.dalvaza.installer.utils.DateUtils
import com.dalvaza.installer.view.systems.summary.ReportUtil
import com.google.common.util.concurrent.ListenableFuture
import okhttp3.Headers
import timber.log.Timber

class GetIntegratorGatewaySummaryWorker(
    private val context: Context,
    workerParams: WorkerParameters,
) : ListenableWorker(context, workerParams) {

    /**
     * Converts each server record into an IntegratorGatewaySummaryInfo, keeping list order. The
     * output list is presized to the input size.
     */
    private fun getIntegratorGatewaySummaryInfo(
        integratorGatewayInfoFromEnlightenList: List<IntegratorGatewayInfoFromEnlighten>,
    ): List<IntegratorGatewaySummaryInfo> = ArrayList<IntegratorGatewaySummaryInfo>(
        integratorGatewayInfoFromEnlightenList.size,
    ).apply {
        integratorGatewayInfoFromEnlightenList.forEach { integratorGatewayInfoFromEnlighten ->
            integratorGatewayInfoFromEnlighten.let {
                val serialNumber = integratorGatewayInfoFromEnlighten.serialNumber
                val version = integratorGatewayInfoFromEnlighten.version
                val partNumber = integratorGatewayInfoFromEnlighten.partNumber
                val selroBexStatus = integratorGatewayInfoFromEnlighten.selroBexStatus
                // The last report value is converted to a Long and formatted as a duration. A null
                // value is passed on as a null Long.
                val lastReport = DateUtils.formatDurationTimestamp(
                    integratorGatewayInfoFromEnlighten.lastReport?.toLong(),
                )
                val zalleRioName = integratorGatewayInfoFromEnlighten.zalleRioName
                // Null associated envoys become an empty list. The PDF code then draws no
                // associated-envoy table for that gateway.
                val associatedEnvoys = integratorGatewayInfoFromEnlighten.associatedEnvoys?.map { associatedEnvoy ->
                    AssociatedEnvoySummaryInfo(
                        associatedEnvoy.serialNumber,
                        associatedEnvoy.siteId,
                        associatedEnvoy.swVersion,
                        associatedEnvoy.partNumber,
                        associatedEnvoy.communication,
                    )
                } ?: emptyList()
                add(
                    IntegratorGatewaySummaryInfo(
                        serialNumber,
                        version,
                        partNumber,
                        selroBexStatus,
                        lastReport,
                        zalleRioName,
                        associatedEnvoys,
                    ),
                )
            }
        }
    }

    /**
     * Fetches the integrator gateway info of the system and stores its summary in the in-memory report
     *
     * @return [Result] with results of the work
     */
    override fun startWork(): ListenableFuture<Result> {
        Timber.i("GetIntegratorGatewaySummaryWorker do work begins...")
        return CallbackToFutureAdapter.getFuture { completer: CallbackToFutureAdapter.Completer<Result> ->
            val systemId = inputData.getLong("system_id", 0)
            OAuth2ApiClientHelper.getInstance(context)
                ?.getIntegratorGatewayInfo(systemId)
                ?.enqueue(object : ApiCallback<List<IntegratorGatewayInfoFromEnlighten>>() {
                    override fun onError(code: Int, response: Any?, headers: Headers?) {
                        // Errors are only logged; the job still succeeds, so work queued after it
                        // continues.
                        Timber.i("GetIntegratorGatewaySummaryWorker Error : %d ", code)
                        completer.set(Result.success())
                    }

                    override fun onSuccess(response: List<IntegratorGatewayInfoFromEnlighten>?, headers: Headers) {
                        Timber.i("GetIntegratorGatewaySummaryWorker Response :%s", response.toString())
                        response?.let {
                            // Replaces any earlier gateway info on the report. getReport creates
                            // the report if none exists yet.
                            ReportUtil.getReport().integratorGatewaySummaryInfo = getIntegratorGatewaySummaryInfo(it)
                        }
                        completer.set(Result.success())
                    }
                })
        }
    }
}
