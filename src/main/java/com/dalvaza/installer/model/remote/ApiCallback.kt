package com.dalvaza.installer.model.remote

import com.dalvaza.installer.model.remote.adapter.ErrorsAdapter
import com.dalvaza.installer.model.remote.intercepter.ErrorInterceptor
import com.dalvaza.installer.utils.SessionHandler
import com.google.gson.GsonBuilder

import java.io.IOException
import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import java.security.cert.CertPathValidatorException

import javax.net.ssl.SSLException

import okhttp3.Headers

import org.json.JSONArray
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import timber.log.Timber

/**
 * ApiCallback is a common place for checking responses received from the server and sending a
 * successful response or error response depending on the response received from server.
 * To which ever call you want to add a callback which will process the response received
 * from the server, you can instantiate ApiCallback and send the retrofit call response.
 * It will process the response received from server, convert server response to a model class and
 * then send the model class received as response to the caller.
 * onSuccess() has to be implemented to know when a successful response received from server.
 * Successful response received from server is appended with a model class which is defined
 * as T in the class signature
 * e.g. apiCallback<UserActivationResponse>
 * onError() has to be implemented to handle error responses.
 *
 * canTriggerOnNoNetwork - When true, an IO failure triggers onNoNetwork() instead of onError().
 * onNoNetwork() - Can be overridden to check if a request has failed because of no network.
 *
 * Also other types of common processing needed for all the responses can be implemented in
 * this class if there are any.
 * */
abstract class ApiCallback<T>(private val canTriggerOnNoNetwork: Boolean = false) : Callback<T> {
    override fun onResponse(call: Call<T>, response: Response<T>) {
        val errorMsg = response.message()
        // The error body is read once here, before any branch, because an OkHttp response body can
        // only be consumed once; later parsing works on this string.
        val errorResponseBody = response.errorBody()?.string()

        //success response processing
        if (response.isSuccessful) {
            onSuccess(response.body(), response.headers())
        } else { //Error processing
            Timber.i("API Request Failure")
            // A "Bad Gateway" status message reports 500 with no body.
            // A 401 from a URL containing "entrez" passes the raw body string to onError.
            if (errorMsg.contains("Bad Gateway")) {
                onError(500, null, response.headers())
            } else if(response.code() == HttpURLConnection.HTTP_UNAUTHORIZED && call.request().url.toString().contains("entrez")) {
                onError(response.code(), errorResponseBody, response.headers())
            } else {
                // The body is tried as a JSON object, then as a JSON array, and only then through
                // fromResponse, which yields null unless the code is 422.
                try {
                    onError(response.code(), JSONObject(errorResponseBody), response.headers())
                } catch (ignored: Exception) {
                    try {
                        onError(response.code(), JSONArray(errorResponseBody), response.headers())
                    } catch (ignored: Exception) {
                        //Use Manual conversion to unknown error from server
                        onError(response.code(), fromResponse(response), response.headers())
                    }
                }
            }
        }

        // This runs after onSuccess or onError. For a 401 from a URL containing "activations", the
        // session is expired unless the body's "password_expired" field is true.
        if(response.code() == HttpURLConnection.HTTP_UNAUTHORIZED && call.request().url.toString().contains("activations")) {
            try {
                Timber.i("Error ${HttpURLConnection.HTTP_UNAUTHORIZED}")
                if (errorResponseBody != null) {
                    // A missing "password_expired" key makes get() throw, and the catch below also
                    // expires the session.
                    if (JSONObject(errorResponseBody).get("password_expired") != true) {
                        SessionHandler.instance?.onSessionExpired()
                    }
                } else {
                    SessionHandler.instance?.onSessionExpired()
                }
            } catch(e: Exception) {
                Timber.e(e, "Exception on activation API 401 response")
                SessionHandler.instance?.onSessionExpired()
            }
        }
    }

    /**
     * @param response Holds the model class which responsed mapped from response if it is
     * successful. T signifies what model class the server response should be mapped to.
     */
    @Throws(IOException::class)
    abstract fun onSuccess(response: T?, headers: Headers)

    /**
     * @param code If there is error the response code will available here.
     * @param response Some times server will give some details for error responses.
     * Those details will be sent here as an object
     * */
    abstract fun onError(code: Int, response: Any?, headers: Headers?)

    /**
     * onNoNetwork method is triggered in the scenario when there is
     * no network connection or connectivity problem. If you need to perform
     * specific cases this method can be overwritten.
     */
    open fun onNoNetwork() {
    }

    /**
     * Convert a 422 error response from server to an object model which will
     * extract error message from the error response.
     */
    private fun fromResponse(response: Response<T>): ErrorResponse? {
        // Only 422 bodies are mapped through ErrorsAdapter; every other code returns null.
        if (response.code() == 422) {
            try {
                val gson = GsonBuilder()
                        .registerTypeAdapter(ErrorResponse::class.java, ErrorsAdapter())
                        .create()
                // By this point onResponse has usually already read the error body into a string,
                // so this stream may yield nothing and the parse lands in the catch.
                val errorsJson = response.errorBody()?.charStream()
                if (errorsJson != null) {
                    return gson.fromJson(errorsJson, ErrorResponse::class.java)
                }
            } catch (e: Exception) {
                Timber.i("exception : %s", e.localizedMessage)
            }
        }
        return null
    }


    override fun onFailure(call: Call<T>, t: Throwable) {
        Timber.e("Exception : ${t.localizedMessage}")

        // A cancelled call produces no callback at all, neither onError nor onNoNetwork.
        if (call.isCanceled) {
            return
        }

        // Certificate or TLS failures map to 301, timeouts to 1001, and everything else to 500,
        // unless an IOException goes to onNoNetwork because canTriggerOnNoNetwork is set.
        if (t is CertPathValidatorException ||
                t is SSLException) {
            onError(301, null, null)
        } else if (t is SocketTimeoutException) {
            onError(1001, null, null)
        } else if (t is IOException){
            if (canTriggerOnNoNetwork) onNoNetwork() else onError(500, null, null)
        } else {
            onError(500, null, null)
        }
        checkAndPrintException(call, t)
    }

    /**
     * Logs the error only for GET calls whose url isn't specified in
     * [ErrorInterceptor.apiToIgnore]
     */
    private fun checkAndPrintException(call: Call<T>, t: Throwable) {
        val skipCalls = ErrorInterceptor.apiToIgnore
        val method = call.request().method
        val url = call.request().url

        // A failure on a non-GET call is always logged; a GET failure is logged only when its URL
        // matches none of the ignore entries.
        if (!method.equals("get", ignoreCase = true)) {
            Timber.e("Error received for other than GET method")
            return
        }

        skipCalls.forEach {
            if (url.toString().contains(it)) {
                return
            }
        }
        Timber.e("Error received")
    }
}
