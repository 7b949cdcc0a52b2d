/*
 * Holds the state of a gateway replacement flow and submits it to the server. The serial numbers,
 * current step and submit response live in MutableLiveData that callers read and write through the
 * getters and setters. Both submit forms read the Solrovo serials from that state, and the
 * callback form also reads the gateway serials, so the setters must run first. The callback form
 * reports through submitResponse and the inherited loading, error and network state. The suspend
 * form returns an Either whose left side is an EnvoyReplacementApiError, with a generic message as
 * fallback.
 */
package com.dalvaza.installer.view.support.envoyreplacement

import android.content.Context
import android.text.TextUtils

import androidx.lifecycle.MutableLiveData

import arrow.core.Either
import arrow.core.left
import arrow.core.right

import com.dalvaza.installer.R
import com.dalvaza.installer.core.data.EnlightenError
import com.dalvaza.installer.core.data.api.LanneLixEnvoyRequest
import com.dalvaza.installer.model.data.DalvazaEventParam
import com.dalvaza.installer.model.data.EnvoyReplacementApiError
import com.dalvaza.installer.model.data.EnvoyReplacementApiResponse
import com.dalvaza.installer.model.data.ErrorShow
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.model.remote.OAuth2ApiClientHelper
import com.dalvaza.installer.model.remote.ServerHelper
import com.dalvaza.installer.modules.network.ApiResult
import com.dalvaza.installer.modules.network.OAuth2ApiClientKtxHelper
import com.dalvaza.installer.utils.DalvazaEventManager
import com.dalvaza.installer.utils.extensions.toJson
import com.dalvaza.installer.utils.logging.ActivationLogUtils
import com.dalvaza.installer.view.systems.selrobex.SelroBexRepo

import okhttp3.Headers

import org.json.JSONObject

import timber.log.Timber

class LanneLixRepo : SelroBexRepo() {
    /**
     * Nothing in this class writes currentStep; callers drive it through getCurrentStep.
     */
    private var currentStep = MutableLiveData<LanneLixEnvoyRequest.EnvoyReplacementStep>()
    private var oldEnvoySerialNumber = MutableLiveData<String>()
    private var newEnvoySerialNumber = MutableLiveData<String>()
    private var oldSolrovoSerialNumber = MutableLiveData<String>()
    private var newSolrovoSerialNumber = MutableLiveData<String>()
    private var submitResponse = MutableLiveData<EnvoyReplacementApiResponse>()

    /**
     * Reduces an error body to one message. For a JSONObject, a string under message, or else
     * under errorMessages, is used directly. Otherwise the body is parsed as EnlightenError and
     * its first message is taken. Input that is not a JSONObject, or an empty message list, yields
     * fallbackMessage. For example, {"message":"Bad serial"} gives "Bad serial".
     */
    private fun formatError(serverError: Any?, fallbackMessage: String): String {
        val defaultMessage = fallbackMessage

        if (serverError is JSONObject) {
            // opt returns null for a missing key, so the elvis falls through to errorMessages.
            val serverMessage =
                serverError.opt("message") ?: serverError.opt("errorMessages")

            return when (serverMessage) {
                is String -> {
                    serverMessage
                }

                else -> {
                    // Parse the error body to read its message list
                    val enlightenError =
                        ServerHelper.gson.run { fromJson(serverError.toString(), EnlightenError::class.java) }

                    val errorMessage = enlightenError.message ?: enlightenError.getErrorMessages()
                    if (errorMessage.isNotEmpty()) errorMessage[0].toString() else defaultMessage
                }
            }
        }

        return defaultMessage
    }

    /**
     * Callback variant: results go to submitResponse on success, or to the error and loading state
     * shared with SelroBexRepo.
     */
    fun submitEnvoyReplacementRequest(
        context: Context, shouldReplaceSolrovoWholeUnitWithEnvoy: Boolean
    ) {
        val oldEnvoySerialNumber: String? = oldEnvoySerialNumber.value
        val newEnvoySerialNumber: String? = newEnvoySerialNumber.value
        val oldSolrovoSerialNumber = oldSolrovoSerialNumber.value
        val newSolrovoSerialNumber = newSolrovoSerialNumber.value
        // Both gateway serials are required; Solrovo serials may stay null even when whole-unit
        // replacement is requested.
        if (TextUtils.isEmpty(oldEnvoySerialNumber) || TextUtils.isEmpty(newEnvoySerialNumber)) {
            // The same text serves as the shown message and the wrapped exception; no request is
            // sent and loading is never started.
            setError(
                context.getString(R.string.provide_all_info),
                Exception(context.getString(R.string.provide_all_info)),
                ErrorShow.TOAST,
                ErrorType.ENLIGHTEN
            )
            return
        }

        // The four-argument form carries the Solrovo serials only for a whole-unit replacement;
        // otherwise they are left out of the request.
        val request = if (shouldReplaceSolrovoWholeUnitWithEnvoy) {
            LanneLixEnvoyRequest(
                oldEnvoySerialNumber,
                newEnvoySerialNumber,
                oldSolrovoSerialNumber,
                newSolrovoSerialNumber
            )
        } else {
            LanneLixEnvoyRequest(oldEnvoySerialNumber, newEnvoySerialNumber)
        }

        // Loading starts before the network check; both callbacks and the offline branch clear it
        // with the no-argument setLoading().
        setLoading(context.getString(R.string.submitting_request))

        if (NetworkUtility.isDeviceOnLine(context)) {
            OAuth2ApiClientHelper.getInstance(context)?.lanneLix(request)
                ?.enqueue(object : ApiCallback<EnvoyReplacementApiResponse>() {
                    override fun onError(
                        responseCode: Int, errorMessage: Any?, headers: Headers?
                    ) {
                        setLoading()
                        // The parsed server message becomes the dialog text, defaulting to
                        // unable_to_submit_request. The raw body goes into the exception, and the
                        // analytics event records only the HTTP code.
                        val error = formatError(
                            errorMessage, context.getString(R.string.unable_to_submit_request)
                        )

                        setError(
                            error, Exception(errorMessage.toString()), ErrorShow.DIALOG, ErrorType.ERROR
                        )

                        DalvazaEventManager.getInstance(context)?.logEvent(
                            "ig_gateway_replacement", DalvazaEventParam(
                                status = "Failed",
                                errorMessage = "Error code : $responseCode"
                            )
                        )
                    }

                    override fun onSuccess(response: EnvoyReplacementApiResponse?, headers: Headers) {
                        Timber.i("envoy replacement api response: ${response.toJson()}")

                        setLoading()
                        // Observers of getSubmitResponse receive the response as delivered, which
                        // may be null.
                        submitResponse.value = response

                        ActivationLogUtils.logSimpleStatusEvent(
                            context,
                            "ig_gateway_replacement",
                            "success"
                        )
                    }
                })
        } else {
            setLoading()
            // Offline goes to networkError rather than setError, so neither a request nor an
            // analytics event is produced.
            networkError.value = context.getString(R.string.network_unavailable)
        }
    }

    /**
     * Suspend variant: the gateway serials come in as arguments, but the Solrovo serials still
     * come from this repo's LiveData.
     */
    suspend fun submitEnvoyReplacementRequest(
        context: Context,
        oldEnvoySerialNumber: String,
        newEnvoySerialNumber: String,
        shouldReplaceSolrovoWholeUnitWithEnvoy: Boolean
    ): Either<EnvoyReplacementApiError, EnvoyReplacementApiResponse> {
        // Unlike the callback form, this one does no empty check; the Solrovo values may be null
        // here.
        val request = if (shouldReplaceSolrovoWholeUnitWithEnvoy) {
            LanneLixEnvoyRequest(
                oldEnvoySerialNumber,
                newEnvoySerialNumber,
                oldSolrovoSerialNumber.value,
                newSolrovoSerialNumber.value
            )
        } else {
            LanneLixEnvoyRequest(oldEnvoySerialNumber, newEnvoySerialNumber)
        }

        val client = OAuth2ApiClientKtxHelper.getInstance(context)
        val apiResult = client.lanneLix(request)

        Timber.i("submitEnvoyEnvoyReplacementRequest: apiResult: ${apiResult.toJson()}")
        // Fallback error whenever the server gives nothing usable.
        val defError = EnvoyReplacementApiError(
            errorMessages = listOf(context.getString(R.string.unable_to_submit_request))
        )
        return when (apiResult) {
            is ApiResult.Success -> {
                // Success maps to Right with the response payload; every other outcome becomes
                // Left.
                apiResult.data.response.right()
            }

            // No network is not told apart from a server failure and returns the same generic
            // error.
            ApiResult.NoNetwork -> {
                defError.left()
            }

            is ApiResult.Failure -> {
                val body = apiResult.data.response
                if(body == null){
                    defError.left()
                }else {
                    // A parse that yields null falls back to defError; a parse exception is logged
                    // and also gives defError.
                    return try {
                        (ServerHelper.gson.run {
                            fromJson(body.toString(), EnvoyReplacementApiError::class.java)
                        } ?: defError).left()
                    } catch (e: Exception) {
                        Timber.e("submitEnvoyEnvoyReplacementRequest: parse error: ${e.stackTraceToString()}")
                        defError.left()
                    }
                }
            }
        }
    }

    /**
     * The getters return the live objects themselves, so callers can both observe and write them.
     */
    fun getCurrentStep(): MutableLiveData<LanneLixEnvoyRequest.EnvoyReplacementStep> {
        return currentStep
    }

    fun getOldEnvoySerialNumber(): MutableLiveData<String> {
        return oldEnvoySerialNumber
    }

    fun getNewEnvoySerialNumber(): MutableLiveData<String> {
        return newEnvoySerialNumber
    }

    fun getSubmitResponse(): MutableLiveData<EnvoyReplacementApiResponse> {
        return submitResponse
    }

    /**
     * These two setters fill the gateway serials that the callback submit reads; setValue must be
     * called on the main thread.
     */
    fun setOldSerialNumber(oldSerialNumber: String?) {
        oldEnvoySerialNumber.setValue(oldSerialNumber)
    }

    fun setNewSerialNumber(newSerialNumber: String?) {
        newEnvoySerialNumber.setValue(newSerialNumber)
    }

    /**
     * Either submit form sends the Solrovo serials only when whole-unit replacement is requested.
     */
    fun setOldSolrovoSerialNumber(serialNumber: String?) {
        oldSolrovoSerialNumber.value = serialNumber
    }

    fun setNewSolrovoSerialNumber(serialNumber: String?) {
        newSolrovoSerialNumber.value = serialNumber
    }
}
