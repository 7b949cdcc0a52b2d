/*
 * Connects a view to SystemStatusRepo, mostly by forwarding calls to the repo. Each call either
 * runs directly, is launched in viewModelScope on the io dispatcher, or is a suspend function the
 * caller awaits. Results reach the view through the repo's LiveData objects, which are exposed
 * again here as fields. palantir is the exception: it calls the cloud API itself and passes each
 * device status to a callback. The only state kept here is the last HEMS connection result, which
 * lets connectivity events be logged on changes alone. Failures return to the repo through
 * setError.
 */
package com.dalvaza.installer.view.systems.gatewayconnectivity

import android.app.Application
import android.content.Context
import androidx.lifecycle.viewModelScope
import com.dalvaza.installer.hems.data.model.ConnectivityModes
import com.dalvaza.installer.hems.data.model.HemsDeviceData
import com.dalvaza.installer.hems.util.HemsUtils
import com.dalvaza.installer.model.data.DalvazaEventParam
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.ErrorShow
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.model.data.TranslatableException
import com.dalvaza.installer.modules.network.ApiResult
import com.dalvaza.installer.modules.network.OAuth2ApiClientKtxHelper
import com.dalvaza.installer.utils.AppCoroutineDispatcher
import com.dalvaza.installer.utils.DalvazaEventManager
import com.dalvaza.installer.utils.IITKEnChargePostDeploymentUseCase
import com.dalvaza.installer.view.systems.selrobex.SelroBexBaseViewModel
import com.dalvaza.installer.view.systems.systemstatus.SystemStatusRepo
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

class BaseGatewayConnectivityViewModel(
    val repo: SystemStatusRepo,
    application: Application,
    private val appCoroutineDispatcher: AppCoroutineDispatcher,
) :
    SelroBexBaseViewModel<SystemStatusRepo>(application, repo) {

    /**
     * These fields take the repo's objects once, at construction, so observers of them see
     * whatever the repo posts.
     */
    val unexpectedError = repo.unexpectedError
    val enlmTokenHems = repo.enlmTokenResponse
    val hemsDeviceDataListLiveData = repo.hemsDeviceDataListLiveData
    val systemStatus = repo.systemStatus
    /**
     * Starts as null, so the first check always differs and always logs, whether the result is
     * true or false.
     */
    private var isHemsConnectedPreState: Boolean? = null

    fun fetchEnvoyData(context: Context) {
        repo.fetchEnvoyData(context)
    }

    fun fetchHemsDeviceData(systemId: Long, ignoreNoNetworkError: Boolean = false) {
        Timber.d("fetchHemsDeviceData viewModel ignoreNoNetworkError :")
        // Launched in viewModelScope, so the fetch is cancelled when this ViewModel is cleared.
        viewModelScope.launch {
            repo.fetchHemsDeviceData(systemId, getApplication(), ignoreNoNetworkError = ignoreNoNetworkError)
        }
    }

    // Logs the connectivity event only when the connection state changes.
    fun verifyAndSendConnectivityActivationLogs(dataList: List<HemsDeviceData?>?) {

        // Null entries are dropped before the check, and a null list stays null.
        val isHemsConnectedToIQGateway = HemsUtils.isHemsConnectedToIQGateway(dataList?.filterNotNull());
        // Example: the results true, true, false log "Connected" and then "Not-Connected", and the
        // second true logs nothing. No event is sent if getInstance returns null.
        if (isHemsConnectedToIQGateway != isHemsConnectedPreState) {
            isHemsConnectedPreState = isHemsConnectedToIQGateway;
            val status =
                if (isHemsConnectedToIQGateway) "Connected" else "Not-Connected";

            DalvazaEventManager.getInstance(getApplication())
                ?.logEvent(
                    "iq_energy_router_connectivity",
                    DalvazaEventParam(status = status)
                );
        }
    }

    /**
     * Suspends the caller until the repo finishes, so the caller's scope, not viewModelScope, owns
     * cancellation.
     */
    suspend fun fetchEnlmTokenForHemsProvisioning(context: Context) {
        withContext(appCoroutineDispatcher.io) {
            repo.fetchEnlmToken(context)
        }
    }

    fun getConnectivityModeData(connectivityModes: ConnectivityModes?): List<IQGatewayConnectivityMode> {
        return HemsUtils.getConnectivityModeData(getApplication(), connectivityModes);
    }

    fun getHemsDataFromDb(systemId: Long) {
        // The read runs on the io dispatcher, so postValue is used; setValue is only allowed on
        // the main thread.
        viewModelScope.launch(appCoroutineDispatcher.io)
        {
            hemsDeviceDataListLiveData.postValue(
                repo.getHemsDeviceDataSingleShotLocally(systemId, getApplication())
            )
        }
    }

    /**
     * Asks the cloud for the install status of the site's devices deviceNo (of kind deviceType) and
     * hands each status it answers to onStatus, or null when it answers none; skipUpdates asks for
     * the present status only. No network hands on null; a refused request throws its message.
     */
    suspend fun palantir(
        skipUpdates: Boolean,
        apiVersion: String,
        deviceType: IITKEnChargePostDeploymentUseCase.Type,
        system: EnSystem?,
        deviceNo: List<String>,
        onStatus: suspend (PalantirStatus?) -> Unit
    ) {
        val body = hashMapOf<String, Any>(
            "device_type" to deviceType.name, "serial_numbers" to deviceNo, "skip_updates" to skipUpdates
        )
        // The request runs on the io dispatcher; a null system sends 0 as the system id.
        val answer = withContext(appCoroutineDispatcher.io) {
            OAuth2ApiClientKtxHelper.getInstance(getApplication())
                .getDeviceInstallStatus(apiVersion, system?.systemId ?: 0L, body)
        }
        // Success calls onStatus once per entry, in order, and awaits each call. For example, [a,
        // b] gives onStatus(a) and then onStatus(b), while [] gives one onStatus(null). On
        // Failure, a null response gives the exception a null message.
        when (answer) {
            is ApiResult.Success -> for (status in answer.data.response.ifEmpty { listOf(null) }) onStatus(status)
            is ApiResult.Failure -> throw TranslatableException(answer.data.response?.toString())
            else -> onStatus(null)
        }
    }

    /** Reports a failed call: its message, or the generic one, shown as showError says. */
    fun setError(exception: Exception, showError: ErrorShow, type: ErrorType) {
        // Example: an exception with a null message reports the globalErrorMessage string instead.
        repo.setError(exception.message ?: getApplication<Application>().getString(R.string.globalErrorMessage), exception, showError, type)
    }

    fun updateSystemStatus() {
        viewModelScope.launch(appCoroutineDispatcher.io) {
            repo.updateSystemStatus()
        }
    }

}
