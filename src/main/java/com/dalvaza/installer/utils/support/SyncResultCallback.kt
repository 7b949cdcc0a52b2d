/*
 * Handles the reply to one range-test result upload: an error only logs the system id and leaves
 * the stored result in place, while success deletes that result through the DAO.
 */
package com.dalvaza.installer.utils.support

import com.dalvaza.installer.model.data.RangeTestResult
import com.dalvaza.installer.model.local.database.RangeTestResultDao
import com.dalvaza.installer.model.remote.ApiCallback
import okhttp3.Headers
import okhttp3.ResponseBody
import timber.log.Timber

class SyncResultCallback(private val result: RangeTestResult, private val dao: RangeTestResultDao) : ApiCallback<ResponseBody>() {
    override fun onError(code: Int, response: Any?, headers: Headers?) {
        Timber.i("Range Test Data Update Failed ${result.systemId}")
    }

    override fun onSuccess(response: ResponseBody?, headers: Headers) {
        Timber.i("Range Test Data Updated - ${result.systemId}")
        dao.delete(result)
    }
}
