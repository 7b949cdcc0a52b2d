/*
 * Uploads locally stored range test results that have not reached the cloud, and removes each one
 * from the local database once its upload succeeds. The work runs in a new coroutine on the IO
 * dispatcher, so the call returns at once and the coroutine is not bound to any caller's
 * lifecycle. Each record's stored JSON payload is parsed with Gson and sent with updateRangeTest
 * for its system id. A failed upload leaves the record in place for a later sync.
 */
@file:JvmName("RangeTestUtils")

package com.dalvaza.installer.utils

import android.content.Context
import com.dalvaza.installer.model.data.RangeTestResult
import com.dalvaza.installer.model.data.RangeTestResultPayload
import com.dalvaza.installer.model.local.database.RangeTestResultDao
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.model.remote.OAuth2ApiClientHelper
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.Headers
import okhttp3.ResponseBody
import timber.log.Timber

/**
 * sync range test results that were not uploaded to the cloud
 * @param unSyncedRangeTests (range test values that are not updated to the cloud)
 * @param context (context)
 * @param rangeTestResultDao (range test database obj)
 */
fun syncRangeTestResults(unSyncedRangeTests: List<RangeTestResult?>, context: Context,rangeTestResultDao: RangeTestResultDao) {

    CoroutineScope(Dispatchers.IO).launch {
        for (rangeTestResult in unSyncedRangeTests) {
            // Null entries are skipped.
            if (rangeTestResult != null) {
                // Any exception while parsing or building the call is logged, and the loop moves
                // on to the next record.
                try {
                    val payload: RangeTestResultPayload = Gson().fromJson(
                        rangeTestResult.testPayload,
                        RangeTestResultPayload::class.java
                    )

                    val apiClientHelper = OAuth2ApiClientHelper.getInstance(
                        context
                    )

                    // If no client instance is available, the call is null and the record is left
                    // in the database.
                    val call = apiClientHelper?.updateRangeTest(rangeTestResult.systemId, payload)
                    call?.enqueue(object : ApiCallback<ResponseBody?>() {
                        override fun onError(code: Int, error: Any?, headers: Headers?) {
                            Timber.i("Range Test Data Update Failed ${rangeTestResult.systemId}")
                        }

                        override fun onSuccess(body: ResponseBody?, headers: Headers) {
                            Timber.i("Range Test Data Updated - ${rangeTestResult.systemId}")
                            // Deleting only on success keeps the record stored after any error.
                            rangeTestResultDao.delete(rangeTestResult)
                        }
                    })
                } catch (ex: Exception) {
                    Timber.i(ex)
                }
            }
        }
    }
}
