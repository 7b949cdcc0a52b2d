package com.dalvaza.installer.repository

import android.content.Context

import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.ExpectedCountRequest
import com.dalvaza.installer.model.local.database.DBConstants
import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.utils.DatabaseUtil

import okhttp3.Headers

import timber.log.Timber

/**
 * Implement UpdateSystemCallback Callback for network Operations
 */
class UpdateSystemCallback(
        private val dbHelper: DatabaseHelper, private val planActual: Long,
        private val requestData: ExpectedCountRequest, //Network request
        private val repo: AddDeviceCountRepo, //repository for activity(Activity's View Model)
        private val activation: EnSystem,
        private val context: Context

) : ApiCallback<Any>() {

    /**
     * When the update call fails, the local copy of the activation is saved instead, and the
     * result comes back to the repo under UPDATE_SYSTEM_INDEX.
     */
    override fun onError(errorCode: Int, reason: Any?, headers: Headers?) {
        //Update system request failed.
        // update locally stored data. and set loading parameter to repo
        DatabaseUtil.UpdateSystemAsync(dbHelper, listOf(activation),
                DBConstants.DbIndex.UPDATE_SYSTEM_INDEX, repo).execute()
        // This runs straight after the async update starts, so loading clears before the database
        // write has finished.
        repo.setLoading()
    }

    override fun onSuccess(responseModel: Any?, headers: Headers) {
        // A null response is still published to activationData, and the database is left alone in
        // that case.
        val response = responseModel as EnSystem?
        //Update system request success. and set loading and response data parameter to repo
        repo.setLoading()
        repo.activationData.value = response
        response?.let {
            // The record is marked as already stored before it is written, so the saved row
            // carries that flag.
            it.isLocallyStored = true
            //update in local database
            DatabaseUtil.updateLocalDatabase(dbHelper, it, context)
            Timber.i("Updated system " + it.systemId + " to the database")
        }
    }
}
