/*
 * Fetches charger data from the server and wraps it in Resource. Each call first reads the current
 * session and builds a cookie string from it and the device language. It then creates a fresh EVSE
 * API client and converts the data in the response body into SelreRo values. A missing body or
 * missing data yields Failure with Reason.UNKNOWN, and neither call retries or caches.
 */
package com.dalvaza.installer.view.systems.daltenor.evse.model

import android.content.Context

import com.dalvaza.installer.model.data.Reason
import com.dalvaza.installer.model.data.Resource
import com.dalvaza.installer.model.remote.ApiClientHelper
import com.dalvaza.installer.model.remote.SessionAndTokenManager
import com.dalvaza.installer.modules.network.getOrNull
import com.dalvaza.installer.view.systems.daltenor.evse.data.SelreRo
import com.dalvaza.installer.view.systems.daltenor.evse.data.SelreRoListResponse

import java.util.Locale

import timber.log.Timber

internal class SelreRoRemoteDataSourceImpl(private val context: Context,
                                             private val apiClientHelper: ApiClientHelper,
                                             private val sessionAndTokenManager: SessionAndTokenManager,) :
    SelreRoRemoteDataSource{

    override suspend fun getSelreRoList(systemId: Long): Resource<List<SelreRo>> {
        Timber.i("#IQSelreRo: getEvChargersFromServer called for system id - $systemId")
        // The session is looked up again on every request rather than kept in a field, so each
        // call uses whatever session is current.
        val sessionId = sessionAndTokenManager.getSessionAndToken(context).data?.sessionId
        // Session cookie together with the device language
        val sessionIdWithLocale =
            "_enlighten_4_session=" + sessionId + ";locale=" + Locale.getDefault().language
        val apiClient: ApiClientHelper.ApiClient = apiClientHelper.createInstanceForEvse(context)
        // Any failed call or body that isn't an SelreRoListResponse becomes null here and ends
        // as Reason.UNKNOWN.
        val response = apiClient.getSelreRoSummary(systemId, sessionIdWithLocale).getOrNull()
        Timber.i("#IQSelreRo: getEvChargersFromServer - ${response?.data?.size}")
        // Any response whose data is set counts as a success, even an empty one; e.g. an empty
        // data list gives Success with an empty list.
        val data = response?.data
        when {
            data != null -> {
                // Each entry is converted in server order, so the result has exactly as many items
                // as data.
                val selreRoList = mutableListOf<SelreRo>()
                for (detail in data) {
                    selreRoList.add(detail.toSelreRo())
                }
                return Resource.Success(selreRoList)
            }
            else -> return Resource.Failure(Reason.UNKNOWN)
        }
    }

    override suspend fun getSelreRoDetail(systemId: Long, serialNo: Long): Resource<SelreRo>{
        Timber.i("#IQSelreRo: ${
            "getSelreRoDetail called for system id - " + systemId + " & serialNo - " + serialNo}")
        val sessionId = sessionAndTokenManager.getSessionAndToken(context).data?.sessionId
        // Same cookie as the list request, rebuilt here from the current session and the default
        // locale.
        val sessionIdWithLocale =
            "_enlighten_4_session=" + sessionId + ";locale=" + Locale.getDefault().language
        val apiClient: ApiClientHelper.ApiClient = apiClientHelper.createInstanceForEvse(context)

        val response = apiClient.getSelreRoDetail(systemId, serialNo, sessionIdWithLocale).getOrNull()
        Timber.i("#IQSelreRo: getSelreRoDetail fetched status - ${response?.data?.getStatus()}")
        val data = response?.data
        when {
            data != null -> return Resource.Success(data.toSelreRo())
            else -> return Resource.Failure(Reason.UNKNOWN)
        }
    }
}
