/*
 * Loads the HEMS devices of one system from the OAuth2 API with a JWT header, then mirrors the
 * list into LiveData and the Room DAO. Failures are reported through the repo's error LiveData. An
 * error body with reason 900 clears the stored devices and posts an entity built from the system
 * id alone. A 401 resets the JWT. The loader is used only when isShowLoader is set.
 */
package com.dalvaza.installer.view.systems

import android.content.Context
import com.dalvaza.installer.R
import com.dalvaza.installer.hems.data.model.HemsDeviceResponse
import com.dalvaza.installer.hems.data.model.HemsScanErrorResponse
import com.dalvaza.installer.hems.data.room.HemsDeviceEntity
import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.modules.network.ApiResult
import com.dalvaza.installer.modules.network.OAuth2ApiClientKtxHelper
import com.dalvaza.installer.utils.extensions.hems
import com.google.gson.Gson
import java.net.HttpURLConnection
import timber.log.Timber

/**
 * Returns true on every path, offline included, so the result carries no success signal.
 * ignoreNoNetworkError only silences the check before the request, not the NoNetwork branch.
 */
suspend fun SiteDataRepo.fetchHemsDeviceDataTask(
    context: Context,
    ignoreNoNetworkError: Boolean,
    isShowLoader: Boolean,
    systemId: Long
): Boolean {
    val isNetworkOnline = NetworkUtility.isDeviceOnLine(context)
    Timber.d("fetchHemsDeviceData called ignoreNoNetworkError : $ignoreNoNetworkError , isDeviceOnline : $isNetworkOnline")
    if (!isNetworkOnline) {
        if (!ignoreNoNetworkError) networkError.postValue(context.getString(R.string.no_internet))
        return true
    }
    if (isShowLoader) setLoading(context.getString(R.string.loading))
    val jwtToken = getJwtToken(context)
    val response: ApiResult<HemsDeviceResponse> =
        OAuth2ApiClientKtxHelper.getInstance(context).getHemsDeviceData(
            systemId, headers = getJwtTokenHeaderMap(jwtToken)
        )
    when (response) {
        is ApiResult.Failure -> {
            // The failure body's toString text is parsed as HemsScanErrorResponse. Any parse
            // exception yields null, which skips the reason check.
            val errorResponse = response.data.response?.let {
                try {
                    Gson()
                        .fromJson(it.toString(), HemsScanErrorResponse::class.java)
                } catch (ex: Exception) {
                    Timber.e("Exception : ${ex.localizedMessage}")
                    null
                }
            }
            errorResponse?.reason?.let { reason ->
                if (reason == 900) {
                    // Local rows are deleted before observers get the bare entity, so the database
                    // and the UI show the same state.
                    DatabaseHelper.getInstance(context).hemsDeviceDao()
                        .deleteHemsDevices(systemId)
                    hemsDeviceDataListLiveData.postValue(HemsDeviceEntity(systemId))
                }
            }
            // The retry message is posted for every failure, after any 900 cleanup or token reset.
            if (response.data.code == HttpURLConnection.HTTP_UNAUTHORIZED) resetJwtToken(context)
            // TODO : clean handle in network utils
            unexpectedError.postValue(context.getString(R.string.please_try_again_after_sometime))
        }

        is ApiResult.Success -> {
            Timber.hems("getHemConnectivityStatus success")
            // A success with a null response leaves both the LiveData and the database unchanged.
            response.data.response?.let { hemsDeviceResponse ->
                val hemsDevices = hemsDeviceResponse.hemsDeviceDataList
                val entity = HemsDeviceEntity(systemId, hemsDevices)
                Timber.hems("getHemConnectivityStatus, updating db with : $hemsDevices")
                // Posted before the insert, so observers still get the list if the database write
                // throws.
                hemsDeviceDataListLiveData.postValue(entity)
                val hemsDeviceDao =
                    DatabaseHelper.getInstance(context).hemsDeviceDao()
                hemsDeviceDao.insertHemsDevices(entity)
            }
        }

        is ApiResult.NoNetwork -> {
            Timber.hems("getHemConnectivityStatus onNoNetwork")
            networkError.postValue(context.getString(R.string.no_internet))
            if (isShowLoader) setLoading()
        }
    }
    if (isShowLoader) setLoading()
    return true
}
