package com.dalvaza.installer.view.systems.selrobex

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.dalvaza.installer.R
import com.dalvaza.installer.core.data.envoy.EnvoyNetworkConnectCheckResponse
import com.dalvaza.installer.core.data.envoy.EnvoyNetworkRouteResponse
import com.dalvaza.installer.core.data.envoy.EnvoyPingResponse
import com.dalvaza.installer.model.data.ErrorShow
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.model.remote.EnvoyApiClientHelper
import com.dalvaza.installer.view.systems.SelroBexBaseRepo
import okhttp3.Headers
import timber.log.Timber

/**
 * Class where EnvoyDiagnostic Concrete Implementation
 */
class EnvoyDiagnosticRepo : SelroBexBaseRepo() {

    val envoyPingData = MutableLiveData<EnvoyPingResponse>()
    val envoyNetworkCheckData = MutableLiveData<EnvoyNetworkConnectCheckResponse>()
    val envoyNetworkRouteData = MutableLiveData<List<EnvoyNetworkRouteResponse>>()
    val apModeConnectivityStatus = MutableLiveData<Boolean>()

    /**
     * Method to connect Phone to Envoy AP Mode
     *
     * @param context current context
     * @param ip ip address of envoy
     * @param serialNumber serial number of envoy
     * @param fetchStatus flag passed on to fetch status
     * @param isRefreshRequest flag set when a refresh is requested
     * @param statusListener not used here, result is published to apModeConnectivityStatus
     */
    override fun connectToEnvoy(context: Context, ip: String,
                                serialNumber: String, fetchStatus: Boolean,
                                isRefreshRequest: Boolean,
                                statusListener: SelroBexBaseRepo.StatusListener?) {
        // The caller's statusListener is ignored; the result goes to apModeConnectivityStatus so
        // observers get it instead.
        super.connectToEnvoy(context, ip, serialNumber, fetchStatus, isRefreshRequest,
                object : SelroBexBaseRepo.StatusListener {
                    override fun onComplete(isSuccess: Boolean) {
                        apModeConnectivityStatus.value = isSuccess
                        // The loader is cleared only after the status is published, whether the
                        // connection worked or not.
                        setLoading()
                    }
                })
    }

    /**
     * Method to check Connection status of Envoy to Network
     *
     * @param context current context
     */
    fun envoyDiagnosticNetworkConnect(context: Context) {
        // The loader is set before the client is fetched. If getClient returns null, the loader is
        // cleared at once.
        setLoading(context.getString(R.string.loading))
        val client = EnvoyApiClientHelper.getClient(context)
        client?.let {
            // If the call is null, nothing is enqueued and the loader is cleared.
            it.checkEnvoyNetworkConnectivity("connectivitycheck")?.enqueue(object
                : ApiCallback<EnvoyNetworkConnectCheckResponse>() {
                override fun onError(code: Int, response: Any?, headers: Headers?) {
                    Timber.i("Envoy Diagnostic Network Connect error - $code ${response?.toString()}")
                    // The loader is cleared before setError, so the error dialog does not open on
                    // top of the loader.
                    setLoading()
                    // A null response becomes an Exception whose message is the text "null".
                    setError(context.getString(R.string.failed_envoy_api),
                            exception = Exception(response.toString()),
                            show = ErrorShow.DIALOG, type = ErrorType.ENVOY
                    )
                }

                override fun onSuccess(
                        response: EnvoyNetworkConnectCheckResponse?,
                        headers: Headers) {
                    Timber.i("Envoy Diagnostic Network Connect response - $response")
                    // A null body is still published, so observers must handle a null value.
                    envoyNetworkCheckData.value = response
                    setLoading()
                }

            }) ?: setLoading()
        } ?: setLoading()
    }

    /**
     * Method to check Network route of Envoy
     *
     * @param context current context
     */
    fun envoyDiagnosticNetworkRoute(context: Context) {
        // The loader behaves the same way here: if getClient or the call is null, it is cleared
        // at once.
        setLoading(context.getString(R.string.loading))
        val client = EnvoyApiClientHelper.getClient(context)
        client?.let {
            it.checkEnvoyNetworkRoute("getroute")?.enqueue(object
                : ApiCallback<List<EnvoyNetworkRouteResponse>>() {
                override fun onError(code: Int, response: Any?, headers: Headers?) {
                    Timber.i("Envoy Diagnostic Network Route error - $code ${response?.toString()}")
                    setLoading()
                    setError(context.getString(R.string.failed_envoy_api),
                            exception = Exception(response.toString()),
                            show = ErrorShow.DIALOG, type = ErrorType.ENVOY
                    )
                }

                override fun onSuccess(
                        response: List<EnvoyNetworkRouteResponse>?,
                        headers: Headers) {
                    Timber.i("Envoy Diagnostic Network Route response - $response")
                    // The list is published as is and may be null or empty.
                    envoyNetworkRouteData.value = response
                    setLoading()
                }
            }) ?: setLoading()
        } ?: setLoading()
    }

    /**
     * Method to ping the given address from Envoy to check connection
     *
     * @param context current context
     * @param userInput user input ip to ping
     */
    fun envoyDiagnosticPing(context: Context, userInput: String) {
        setLoading(context.getString(R.string.loading))
        val client = EnvoyApiClientHelper.getClient(context)
        client?.let {
            // The user text is passed to pingEnvoyNetwork as typed, without any validation or
            // trimming.
            it.pingEnvoyNetwork("ping", userInput)?.enqueue(object
                : ApiCallback<EnvoyPingResponse>() {
                override fun onError(code: Int, response: Any?, headers: Headers?) {
                    Timber.i("Envoy Diagnostic Ping error - $code ${response?.toString()}")
                    setLoading()
                    setError(context.getString(R.string.failed_envoy_api),
                            exception = Exception(response.toString()),
                            show = ErrorShow.DIALOG, type = ErrorType.ENVOY
                    )
                }

                override fun onSuccess(response: EnvoyPingResponse?, headers: Headers) {
                    Timber.i("Envoy Diagnostic Ping response - ${response?.toString()}")
                    // Publishing a value triggers observers even when the response is null.
                    envoyPingData.value = response
                    setLoading()
                }

            }) ?: setLoading()
        } ?: setLoading()
    }

}
