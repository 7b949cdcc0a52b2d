/*
 * Processes the reply to the Envoy info request made when the phone connects to an Envoy, and
 * either completes the connection or chooses between reconnecting, retrying and reporting failure.
 * onSuccess parses the XML body and checks its serial number against the requested one. It then
 * writes the Envoy details into the repo's values, PreferencesManager and the SiteDataManager
 * singleton, and hands off to the Entrez step or the plain connection step. onError picks its path
 * from the HTTP code, the Entrez preference and the repo's retry flags, which the success path
 * also resets. Each non-retrying failure path ends by passing false to the status listener, when
 * one is given.
 */
package com.dalvaza.installer.view.systems

import android.content.Context
import android.text.TextUtils

import com.dalvaza.installer.R
import com.dalvaza.installer.integratorgateway.IntegratorGatewayUtils
import com.dalvaza.installer.model.data.ErrorShow
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.model.data.envoy.PhysicalEnvoy
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.utils.EnvoyHelper
import com.dalvaza.installer.utils.FileUtils
import com.dalvaza.installer.utils.logging.LogUtils
import com.dalvaza.installer.utils.service.SiteDataManager

import java.net.HttpURLConnection

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import okhttp3.Headers
import okhttp3.ResponseBody

import org.simpleframework.xml.Serializer
import org.simpleframework.xml.core.Persister

import timber.log.Timber

class ConnectToEnvoyCallback(
    private val context: Context,
    private val repo: SelroBexBaseRepo,
    private val serialNumber: String,
    private val fetchStatus: Boolean,
    private val isRefreshRequest: Boolean,
    private val statusListener: SelroBexBaseRepo.StatusListener?,
    private val ip: String
) : ApiCallback<ResponseBody>() {
    override fun onError(code: Int, response: Any?, headers: Headers?) {
        Timber.i("getInfo status onError called %s", code)
        // The Envoy is disconnected in the singleton before any branch is chosen, so even the
        // redirect path starts its reconnect from a disconnected state.
        SiteDataManager.getInstance().disconnectEnvoy()
        if (code == HttpURLConnection.HTTP_MOVED_PERM) {
            // Redirect: mark Entrez as supported and reconnect
            PreferencesManager.getInstance(context)?.isEntrezSupported = true
            // The reconnect reuses every original argument except the IP, which is read again
            // through EnvoyHelper rather than taken from the ip field.
            repo.connectToEnvoy(
                context,
                EnvoyHelper.getEnvoyIp(context),
                serialNumber,
                fetchStatus,
                isRefreshRequest,
                statusListener
            )
        } else {
            Timber.i("Phone to Envoy connection failed! - apModeRetryOnFailure : ${repo.apModeRetryOnFailure}")
            Timber.i(response.toString())

            // The comparison with false matters for nulls: if PreferencesManager.getInstance
            // returns null, the result is null rather than false, so a 401 then falls through to
            // the retry or generic branch.
            val isNotEntrezSupportedEnvoy: Boolean =
                PreferencesManager.getInstance(context)?.isEntrezSupported == false
            // Example: a 401 from an Envoy whose Entrez flag is false shows the invalid-token
            // message as a dialog and is never retried.
            if (isNotEntrezSupportedEnvoy && code == HttpURLConnection.HTTP_UNAUTHORIZED) {
                repo.setLoading()
                val errorMessage = context.getString(R.string.invalid_entrez_token)
                repo.setError(
                    errorMessage,
                    Exception(response?.toString()),
                    ErrorShow.DIALOG,
                    ErrorType.ENVOY
                )
                repo.isPhoneEnvoyConnected.value = false
                SiteDataManager.getInstance().apModeEnvoySN = "NA"
                repo.isEnvoySecurityPackageOutOfDate.value = false
                if (statusListener != null) statusListener.onComplete(false)
            } else if (repo.apModeRetryOnFailure && !repo.isEnvoyInfoMaxRetryCompleted && !repo.isEnvoyInfoRetryInProgress) {
                Timber.i("retry Envoy Info Api Request...")
                // The flag is set before launching, so it is already true by the time the
                // coroutine starts.
                repo.isEnvoyInfoRetryInProgress = true
                // The retry runs on the IO dispatcher with the original arguments and the error
                // response.
                CoroutineScope(Dispatchers.IO).launch {
                    retryEnvoyInfoRequest(
                        repo,
                        context,
                        serialNumber,
                        fetchStatus,
                        isRefreshRequest,
                        statusListener,
                        response
                    )
                }
            } else {
                repo.setLoading()
                val errorMessage = context.getString(R.string.envoy_connection_failed)
                // Unlike the Entrez 401 case, this error uses ErrorShow.NONE, so it is recorded
                // without a dialog.
                repo.setError(
                    errorMessage,
                    Exception(response?.toString()),
                    ErrorShow.NONE,
                    ErrorType.ENVOY
                )
                repo.isPhoneEnvoyConnected.value = false
                SiteDataManager.getInstance().apModeEnvoySN = "NA"
                repo.isEnvoySecurityPackageOutOfDate.value = false
                // Turning retries back on here means the next failed connection attempt can take
                // the retry branch again.
                repo.apModeRetryOnFailure = true
                if (statusListener != null) statusListener.onComplete(false)
            }
        }
    }

    override fun onSuccess(responseBody: ResponseBody?, headers: Headers) {
        try {
            Timber.i("getInfo status onSuccess called %s", HttpURLConnection.HTTP_OK)
            // OkHttp's Headers get returns the last Set-Cookie value when several are present, and
            // null when there is none. That value is stored in the repo as is.
            val cookies = headers["Set-Cookie"]
            repo.cookies = cookies
            // The body is read as XML into PhysicalEnvoy by a Simple XML Persister. A parse
            // failure throws and is handled by the catch block below.
            val serializer: Serializer = Persister()
            val envoy = serializer.read(
                PhysicalEnvoy::class.java,
                FileUtils.getStringFromResponseBody(responseBody)
            )
            LogUtils.logIpAddress()
            val physicalEnvoySerialNumber = envoy?.device?.serialNumber
            // serialNumber is non-null, so a body without a device serial never matches and always
            // takes the mismatch branch.
            if (TextUtils.equals(physicalEnvoySerialNumber, serialNumber)) {
                PreferencesManager.getInstance(context)?.setConnectedEnvoy(serialNumber, ip)
                repo.envoyInfo.value = envoy
                if (envoy != null) {
                    repo.envoyType.value =
                        EnvoyHelper.getEnvoyType(
                            context,
                            envoy.device!!.partNumber
                        )
                }
                repo.currentEnvoyFirmwareVersion.value =
                    if (envoy != null) repo.getFirmwareVersion(envoy) else null
                // The firmware version is saved only when the system data shows a scanned
                // integrator gateway.
                if (IntegratorGatewayUtils.isIntegratorGatewayScanned(repo.systemData.value, context)) {
                    repo.saveEnvFwVersion(context, serialNumber)
                }
                // This preference is written before the check further down, so an Envoy that
                // reports web_tokens goes through Entrez confirmation during this same call.
                if (envoy?.web_tokens == true) {
                    PreferencesManager.getInstance(context)?.isEntrezSupported = true
                }
                val siteDataManager = SiteDataManager.getInstance()
                siteDataManager.envoyInfo = envoy
                siteDataManager.envoySecurityVersion = envoy?.firmwareSecurityVersion
                siteDataManager.envoyNetworkSSID = EnvoyHelper.getSsid(context)
                siteDataManager.envoySNOverWIFI = serialNumber
                siteDataManager.envoyIPOverWIFI = ip
                siteDataManager.apModeEnvoySN = serialNumber
                val softwareVersion = envoy?.device?.softwareVersion
                Timber.i("Envoy Software Version : %s", softwareVersion)
                // Clearing both retry flags on success lets a later failure use the retry branch
                // again.
                repo.isEnvoyInfoMaxRetryCompleted = false
                repo.isEnvoyInfoRetryInProgress = false
                if (PreferencesManager.getInstance(context)?.isEntrezSupported == true) {
                    repo.confirmConnectionStatusEntrez(
                        context,
                        ip,
                        fetchStatus,
                        isRefreshRequest,
                        statusListener
                    )
                } else {
                    // Only the non-Entrez path writes firmwareSecurityVersion to the repo here.
                    repo.connectionToEnvoySuccessful(
                        context,
                        isRefreshRequest,
                        fetchStatus,
                        statusListener
                    )
                    repo.firmwareSecurityVersion.value = envoy?.firmwareSecurityVersion
                }
                Timber.i("Envoy Security Version : %s", envoy?.firmwareSecurityVersion)
                // Security versions below 01.00.00 are flagged as out of date
                envoy.firmwareSecurityVersion?.let {
                    // The strings compare character by character, so "00.09.05" is flagged as out
                    // of date and "01.02.00" is not.
                    repo.isEnvoySecurityPackageOutOfDate.value =
                        it < "01.00.00"
                }

            } else {
                // The phone reached an Envoy, but not the one with the requested serial. It is
                // disconnected, and an error naming the expected serial is recorded without being
                // shown.
                SiteDataManager.getInstance().disconnectEnvoy()
                val masterErrorMessage = context.getString(
                    R.string.you_are_not_connected_to_envoy_with_serial_number,
                    serialNumber
                )
                repo.setError(
                    masterErrorMessage,
                    Exception(envoy?.toString()),
                    ErrorShow.NONE,
                    ErrorType.ENVOY
                )
                Timber.i("Phone to Envoy connection failed! Serial is not matching")
                if (statusListener != null) statusListener.onComplete(false)
                repo.setLoading()
                repo.isEnvoySecurityPackageOutOfDate.value = false
            }
        } catch (exception: Exception) {
            // Any exception during parsing or processing is logged, loading is cleared and false
            // is reported. No error is set in the repo, and the retry flags keep their current
            // values.
            Timber.e(exception.localizedMessage)
            repo.setLoading()
            if (statusListener != null) statusListener.onComplete(false)
        }
    }
}
