package com.dalvaza.installer.hems.data.repo

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.dalvaza.installer.R
import com.dalvaza.installer.hems.data.model.HemsActivationConfigDataGateway
import com.dalvaza.installer.hems.data.model.HemsAuthConfigDataGateway
import com.dalvaza.installer.hems.data.model.HemsScanErrorResponse
import com.dalvaza.installer.hems.data.model.HemsSerialNumberScanItem
import com.dalvaza.installer.hems.data.room.HemsDeviceEntity
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.model.remote.OAuth2ApiClientHelper
import com.dalvaza.installer.view.base.BaseRepo
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import retrofit2.Call
import retrofit2.Response
import timber.log.Timber

/**
 * HEMS gateway data of a system: its authorization and activation in the cloud, the serial
 * numbers scanned for it, their retirement, and the devices stored on the phone. Network and
 * database work runs on [dispatcher]; results are posted to the LiveData on the caller's thread.
 * A failure posts the response code (empty when there was no response) to unexpectedError.
 */
class HemsRepository(private val dispatcher: CoroutineDispatcher) : BaseRepo() {
    val authorizationData = MutableLiveData<HemsAuthConfigDataGateway>()
    val activationData = MutableLiveData<HemsActivationConfigDataGateway>()

    /** 200 when the scanned serial numbers were accepted, else the reason code of the server. */
    val validationData = MutableLiveData<Int?>()
    val retireData = MutableLiveData<Boolean?>()

    suspend fun getHemsAuthorizationStatus(system: EnSystem, context: Context) {
        setLoading(context.getString(R.string.loading))
        val response = execute {
            OAuth2ApiClientHelper.getInstance(context)
                ?.getHemsAuthStatus(system.systemId, getJwtTokenHeaderMap(getJwtToken(context)))
        }
        setLoading()
        val gateway = response?.body()?.response?.data?.hemsGateways
        if (response?.isSuccessful == true && gateway != null) {
            authorizationData.value = gateway
        } else {
            unexpectedError.value = response?.code()?.toString().orEmpty()
        }
    }

    suspend fun getHemsActivationStatus(system: EnSystem, context: Context, showLoader: Boolean) {
        if (showLoader) setLoading(context.getString(R.string.loading))
        val response = execute {
            OAuth2ApiClientHelper.getInstance(context)
                ?.getHemsActivationStatus(system.systemId, getJwtTokenHeaderMap(getJwtToken(context)))
        }
        if (showLoader) setLoading()
        val gateway = response?.body()?.response?.data?.hemsGateways
        if (response?.isSuccessful == true && gateway != null) {
            activationData.value = gateway
        } else {
            unexpectedError.value = response?.code()?.toString().orEmpty()
        }
    }

    suspend fun getHemsDeviceDataSingleShotLocally(systemId: Long, context: Context): HemsDeviceEntity? =
        withContext(dispatcher) {
            DatabaseHelper.getInstance(context).hemsDeviceDao().getLocalHemsDeviceData(systemId)
        }

    suspend fun retireHemsSerialNum(systemId: Long, context: Context, data: ArrayList<String>) {
        setLoading(context.getString(R.string.retiring))
        val response = execute {
            OAuth2ApiClientHelper.getInstance(context)
                ?.deleteHems(systemId, ArrayList<String?>(data), getJwtTokenHeaderMap(getJwtToken(context)))
        }
        setLoading()
        if (response?.isSuccessful == true) {
            retireData.value = true
        } else {
            unexpectedError.value = response?.code()?.toString().orEmpty()
        }
    }

    suspend fun scanHemsSerialNum(systemId: Long, context: Context, data: List<HemsSerialNumberScanItem>) {
        setLoading(context.getString(R.string.loading))
        val response = execute {
            OAuth2ApiClientHelper.getInstance(context)
                ?.scanHemsSrNo(systemId, data, getJwtTokenHeaderMap(getJwtToken(context)))
        }
        setLoading()
        when {
            response == null -> unexpectedError.value = ""
            response.isSuccessful -> validationData.value = 200
            else -> {
                // The server names the rejected case in the reason of the error body.
                val reason = try {
                    Gson().fromJson(response.errorBody()?.string(), HemsScanErrorResponse::class.java)?.reason
                } catch (e: Exception) {
                    Timber.e(e, "Unreadable HEMS scan error")
                    null
                }
                validationData.value = reason ?: response.code()
            }
        }
    }

    /** Runs the call on [dispatcher]; a failure to reach the server gives null. */
    private suspend fun <T> execute(call: suspend () -> Call<T>?): Response<T>? = withContext(dispatcher) {
        try {
            call()?.execute()
        } catch (e: Exception) {
            Timber.e(e, "HEMS request failed")
            null
        }
    }
}
