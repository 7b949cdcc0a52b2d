/*
 * Completes a summary-report worker's future from an API call that returns AGF profile report
 * groups keyed by string. On success the groups are merged into the shared
 * ReportUtil.report.profileGroups. On failure the report is left as it was and a toast warns that
 * the report is incomplete. Both paths set ListenableWorker.Result.success, so a failed fetch does
 * not fail the work.
 */
package com.dalvaza.installer.view.systems.summary

import com.dalvaza.installer.utils.SummaryReportWorkManager
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.work.ListenableWorker

import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.AgfProfileResponse
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.utils.Utility

import okhttp3.Headers

import timber.log.Timber

class GridVoltageSummaryCallback(
    val completer: CallbackToFutureAdapter.Completer<ListenableWorker.Result>,
    val worker: SummaryReportWorkManager.GetGridVoltageSummaryWorker
) : ApiCallback<java.util.HashMap<String, AgfProfileResponse.AgfProfileReportGroup>>() {
    override fun onError(code: Int, response: Any?, headers: Headers?) {
        Timber.i("Error :%s", response.toString())
        // The future is completed before the toast is shown, so the worker finishes even when
        // showing the toast fails.
        completer.set(ListenableWorker.Result.success())
        Utility.showToastAnywhere(
            context = worker.context,
            msg = worker.context.getString(R.string.could_not_fetch_gp_deatil) +
                "\n" +
                worker.context.getString(R.string.warning_summary_report_generated_is_incomplete_please_try_again)
        )
    }

    override fun onSuccess(
        response: java.util.HashMap<String, AgfProfileResponse.AgfProfileReportGroup>?,
        headers: Headers
    ) {
        // A null response adds nothing. putAll replaces any group already stored under the same
        // key.
        response?.let { data ->
            ReportUtil.report.profileGroups.putAll(data)
        }
        completer.set(ListenableWorker.Result.success())
    }
}
