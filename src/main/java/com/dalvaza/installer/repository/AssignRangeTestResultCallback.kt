package com.dalvaza.installer.repository

import com.dalvaza.installer.model.data.RangeTestResult
import com.dalvaza.installer.model.local.database.RangeTestResultDao
import com.dalvaza.installer.model.remote.ApiCallback

import okhttp3.Headers
import okhttp3.ResponseBody

import timber.log.Timber

/**
 * Callback for assigning result data to backend service. On successful completion of assign request to backend service,
 * result local entry is deleted. On failed requests, result is marked as saved locally
 * @property repo Repository containing associated live data with ui
 * @property rangeTestResultDao [RangeTestResultDao] DAO class is provided which can be null
 * @property result [RangeTestResult] Result data
 */
class AssignRangeTestResultCallback(private val repo: RangeTestRepo, private val rangeTestResultDao: RangeTestResultDao?, private val result: RangeTestResult) : ApiCallback<Any>() {
    override fun onError(code: Int, error: Any?, headers: Headers?) {
        // Any error, whatever its code, is reported as saved locally; the local result row is kept
        // so it can be sent again.
        repo.isRangeTestSavedLocally.value = true
        Timber.i("Range Test Data Update Failed")
    }

    override fun onSuccess(response: Any?, headers: Headers) {
        // Throws if the response is not a ResponseBody, before any state is updated.
        response as ResponseBody
        Timber.i("Range Test Data Updated")
        repo.isRangeTestSaved.value = true
        // The local copy is dropped only after a successful upload; with a null DAO nothing is
        // deleted.
        rangeTestResultDao?.delete(result)
    }
}
