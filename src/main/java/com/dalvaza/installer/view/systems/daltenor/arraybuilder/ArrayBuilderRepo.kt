/*
 * Checks whether the current user may use the array builder for the selected site, and gets the
 * session and manager token it needs. Results go out through LiveData rather than return values.
 * fetchArrayBuilderAccessStatus fills arrayBuilderAccessStatus from an asynchronous callback,
 * while getJWToken suspends and then fills either loginResponse or sessionIdError. Both check
 * connectivity first and switch the inherited isLoading flag around the network work.
 */
package com.dalvaza.installer.view.systems.daltenor.arraybuilder

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.ErrorShow
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.model.data.LoginResponse
import com.dalvaza.installer.model.data.Resource
import com.dalvaza.installer.model.local.database.envoySystem.SystemHelpers
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.model.remote.OAuth2ApiClientHelper
import com.dalvaza.installer.model.remote.SessionAndTokenManager
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.service.SiteDataManager
import com.dalvaza.installer.view.base.BaseRepo
import java.net.HttpURLConnection
import okhttp3.Headers

class ArrayBuilderRepo : BaseRepo() {

    val arrayBuilderAccessStatus = MutableLiveData<Boolean>()
    private val _loginResponse = MutableLiveData<LoginResponse>()
    /**
     * This is the same LiveData object as _loginResponse, so both names read and write one value.
     */
    val loginResponse = _loginResponse
    val sessionIdError = MutableLiveData<String>()

    /**
     * A null context ends the call silently and leaves every LiveData unchanged.
     */
    fun fetchArrayBuilderAccessStatus(context: Context?) {
        if (context == null) return

        // Fail immediately if the device is not online.
        if (!NetworkUtility.isDeviceOnLine(context)) {
            isLoading.value = false
            Utility.showToast(context, context.getString(R.string.network_unavailable))
            return
        }

        // Show spinner until callback is complete
        isLoading.value = true

        // A missing user id or site falls back to an empty string, so the request is still built.
        val api = OAuth2ApiClientHelper.getInstance(context)?.checkArrayBuilderAccess(
            PreferencesManager.getInstance(context)?.userId ?: "",
            SiteDataManager.getInstance().site?.let { SystemHelpers.getSystemIdString(it) } ?: ""
        )

        api?.enqueue(object : ApiCallback<HashMap<String?, Boolean>>() {
            override fun onError(code: Int, response: Any?, headers: Headers?) {
                isLoading.value = false
                // Any error response counts as no access, and setError also reports it as a
                // dialog.
                arrayBuilderAccessStatus.value = false
                setError(
                    context.getString(R.string.unknown_error),
                    Exception("$response"), ErrorShow.DIALOG, ErrorType.ENLIGHTEN
                )
            }

            override fun onSuccess(response: HashMap<String?, Boolean>?, headers: Headers) {
                if (response != null)
                    // Only this key is read, so a map without it sets the status to null rather
                    // than false.
                    arrayBuilderAccessStatus.value = response["has_array_builder_access"]
                else arrayBuilderAccessStatus.value = false
                isLoading.value = false
            }
        })
    }

    /**
     * This must run in a coroutine on the main thread, because LiveData values are assigned
     * directly.
     */
    suspend fun getJWToken(context: Context?) {
        if (context == null) return

        // Fail immediately if the device is not online.
        if (!NetworkUtility.isDeviceOnLine(context)) {
            isLoading.value = false
            Utility.showToast(context, context.getString(R.string.network_unavailable))
            return
        }
        isLoading.value = true
        val resource = SessionAndTokenManager.getSessionAndToken(context)
        // The flag is cleared before branching, so the spinner stops on failure and on success
        // alike.
        isLoading.value = false
        when (resource) {
            is Resource.Failure -> {
                // A 401 gets the session-expired message, and any other failure code gets the
                // generic could-not-load message.
                if (resource.code == HttpURLConnection.HTTP_UNAUTHORIZED) sessionIdError.value =
                    context.getString(R.string.array_builder_session_expired)
                else sessionIdError.value =
                    context.getString(R.string.could_not_load_array_builder)
            }
            is Resource.Success -> {
                val response = resource.data
                // A successful result with no manager token is reported as an error, and
                // loginResponse is left unchanged.
                if (response?.managerToken == null) {
                    setError(
                        context.getString(R.string.unknown_error),
                        Exception("${resource.message}"), ErrorShow.DIALOG, ErrorType.ENLIGHTEN
                    )
                } else loginResponse.value = resource.data
            }
            is Resource.Loading -> {}
        }
    }
}
