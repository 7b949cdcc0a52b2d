/*
 * Runs the login flow as a chain of asynchronous callbacks and publishes each outcome through
 * LiveData for the view model. login checks connectivity and starts oauth2Login. A successful
 * token fetch wipes local data if the user or environment changed, then hasItkAccess checks the
 * account with that token. A passed check stores the credentials and calls getJWToken, which
 * either flags a consumer account or marks success and starts a systems fetch. Each step starts
 * only from the previous step's success callback, and failures post to one of the error fields.
 */
package com.dalvaza.installer.view.login

import android.content.Context
import android.os.Bundle
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.HasItkAccess
import com.dalvaza.installer.model.data.LoginResponse
import com.dalvaza.installer.model.data.OAuth2AccessToken
import com.dalvaza.installer.model.data.Reason
import com.dalvaza.installer.model.data.Resource
import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.model.remote.OAuthApiClientHelper
import com.dalvaza.installer.model.remote.ServerHelper
import com.dalvaza.installer.model.remote.SessionAndTokenManager
import com.dalvaza.installer.modules.network.OAuth2ApiClientKtxHelper
import com.dalvaza.installer.utils.service.AbGatingManager
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.analytics.AnalyticsUtil
import com.dalvaza.installer.view.base.BaseRepo
import com.dalvaza.installer.view.sitelisting.SystemsRepo
import androidx.lifecycle.MutableLiveData
import java.net.HttpURLConnection
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject
import okhttp3.Headers
import timber.log.Timber

class LoginRepo : BaseRepo() {
    /**
     * Error text from the token and session steps, for a failed login.
     */
    val loginErrorRef = MutableLiveData<String?>()
    /**
     * Becomes true only after a session and token were obtained for a non-consumer account.
     */
    val apicallStatusRef = MutableLiveData<Boolean>()
    /**
     * Set true when the session response marks the account as a consumer. In that case the success
     * flag is left untouched.
     */
    val isConsumer = MutableLiveData<Boolean>()

    /**
     * Set true from two places: the access check, when it gets a 401 whose body has
     * password_expired true, and the session step, when it fails with reason PASSWORD_EXPIRED.
     */
    val passwordExpired = MutableLiveData<Boolean>()

    /**
     * Null after a passed access check. Otherwise it holds the refusal message from the body or
     * the server error.
     */
    val hasItkAccessError = MutableLiveData<String?>()

    private fun hasItkAccess(
        context: Context?,
        userName: String,
        password: String,
        oAuth2AccessToken: OAuth2AccessToken?
    ) {
        val client = OAuthApiClientHelper.getInstance(context)
        // The header value is the token type and access token joined by a space, for example
        // "Bearer abc".
        val call = client?.getHasItkAccess(
            "${oAuth2AccessToken?.tokenType} ${oAuth2AccessToken?.accessToken}"
        )
        call?.enqueue(object : ApiCallback<HasItkAccess>() {
            override fun onError(errCode: Int, errBody: Any?, headers: Headers?) {
                Timber.i("Getting has ItkAccess Failed ${errCode} = $errBody")
                val isLoading = isLoading()
                isLoading.value = false
                // The password_expired flag is read only from a JSON body that has that key. Any
                // other body counts as not expired.
                val ps = if (errBody is JSONObject && errBody.has("password_expired")) {
                    errBody.optBoolean("password_expired")
                } else false
                // For example, a 401 with password_expired true posts passwordExpired, while a
                // plain 401 or a 500 posts an error message instead.
                if (errCode == HttpURLConnection.HTTP_UNAUTHORIZED && ps) {
                    passwordExpired.postValue(true)
                } else {
                    hasItkAccessError.postValue(ServerHelper.getErrorResponse(errBody))
                }
            }

            override fun onSuccess(body: HasItkAccess?, headers: Headers) {
                Timber.i("Getting has ItkAccess success")
                // A null body or a false flag takes the refusal branch.
                if (body?.hasItkAccess == true) {
                    hasItkAccessError.postValue(null)
                    // The credentials and token are stored before the session step starts.
                    PreferencesManager.getInstance(context)
                        ?.login(
                            userName,
                            password,
                            oAuth2AccessToken?.tokenType,
                            oAuth2AccessToken?.accessToken,
                            oAuth2AccessToken?.refreshToken,
                            oAuth2AccessToken?.userId
                        )
                    getJWToken(context, userName)
                } else {
                    hasItkAccessError.postValue(body?.message)
                    if (context != null) {
                        // A refused account is logged out locally through the preferences manager.
                        PreferencesManager.getInstance(context)?.logout(context)
                    }
                }
            }
        })
    }

    private fun oauth2Login(context: Context?, userName: String, password: String) {
        val environment = Utility.getEnvironment(context)
        val client = OAuthApiClientHelper.getInstance(context)
        // Requests a token with the password grant, using the environment's OAuth2 key.
        val call = client?.getOAuth2AccessToken(environment.oAuth2Key, userName, password, "password")
        call?.enqueue(object : ApiCallback<OAuth2AccessToken?>() {
            override fun onError(errCode: Int, errBody: Any?, headers: Headers?) {
                // Every token failure ends loading and logs out local state before the error is
                // chosen.
                isLoading().value = false
                if (context != null) {
                    PreferencesManager.getInstance(context)?.logout(context)
                }
                // A 401 maps to the invalid credentials text. A 403 with error_description shows
                // the server's description. Anything else, such as a 500 or a 403 without that
                // key, sets the generic unknown error on the base error field.
                if (errCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    loginErrorRef.value = context?.getString(R.string.invalid_user_or_password)
                } else if (errCode == 403 && errBody is JSONObject && errBody.has("error_description")) {
                    loginErrorRef.setValue(errBody.optString("error_description"))
                } else {
                    getErrorText().value = context?.getString(R.string.unknown_error)
                }
                // Logs the failure to analytics with the username and the HTTP code.
                val bundle = Bundle()
                bundle.putString("username", userName)
                bundle.putString("code", errCode.toString())
                AnalyticsUtil.getInstance().logEvent(context, "oauth2_login_error", bundle)
            }

            override fun onSuccess(body: OAuth2AccessToken?, headers: Headers) {
                val pref = PreferencesManager.getInstance(context)
                pref?.let {
                    // A different email or environment from the remembered ones wipes the local
                    // database. The AB flags are cleared with an argument saying whether the
                    // environment changed.
                    if (it.userEmail != userName ||
                        it.environmentToRemember != environment) {
                        Timber.i("Clearing the Database since logging with the different environment or userName")
                        if (context != null) {
                            it.clearDatabase(context)
                        }
                        it.clearAbFlag(it.environmentToRemember != environment)
                    }
                    // sessionIdEntrez is reset on every successful token fetch, whether or not the
                    // user changed.
                    it.sessionIdEntrez = null
                }
                // Loading is left on here and the new token goes to the access check.
                hasItkAccess(context, userName, password, body)
                val bundle = Bundle()
                bundle.putString("username", userName)
                AnalyticsUtil.getInstance().logEvent(context, "oauth2_login_success", bundle)
            }
        })
    }

    /**
     * Entry point of the flow. Offline, it reports the network error and sends no request. Online,
     * it turns loading on, logs the username and environment, and starts the token step.
     */
    fun login(context: Context?, email: String, password: String) {
        if (!NetworkUtility.isDeviceOnLine(context)) {
            isLoading().value = false
            getNetworkError().value = context?.getString(R.string.no_internet_connection_try_again)
        } else {
            isLoading().value = true
            val bundle = Bundle()
            bundle.putString("username", email)
            bundle.putString("environment", PreferencesManager.getInstance(context)?.environment?.name)
            AnalyticsUtil.getInstance().logEvent(context, "login", bundle)
            oauth2Login(context, email, password)
        }
    }

    private fun getJWToken(context: Context?, userName: String)  {
        CoroutineScope(Dispatchers.Main).launch {
            // The session and token are fetched with the second argument true. The coroutine runs
            // on Main, so the LiveData value writes below happen on the main thread.
            val result: Resource<LoginResponse> = SessionAndTokenManager.getSessionAndToken(context!!, true)
            when (result) {
                is Resource.Success -> {
                    isLoading().value = false
                    val response: LoginResponse? = result.data
                    // A consumer account stops here, with no success flag, gating fetch or systems
                    // fetch.
                    if (response?.isConsumer == true) {
                        isConsumer.value = true
                    } else {
                        apicallStatusRef.value = true
                        // Gating features are requested before the systems fetch is launched.
                        AbGatingManager.fetchABGatingFeatures(context, true)
                        if (context != null) {
                            // The systems fetch runs on IO and is not awaited, so success is
                            // reported before it finishes. Stages fall back to "1,2,3,4,5" when
                            // none are stored.
                            CoroutineScope(Dispatchers.IO).launch {
                                SystemsRepo().fetchSystems(
                                    context,
                                    DatabaseHelper.getInstance(context),
                                    OAuth2ApiClientKtxHelper.getInstance(context),
                                    null,
                                    false,
                                    PreferencesManager.getInstance(context)?.stages ?: "1,2,3,4,5",
                                    false,
                                    context.getString(R.string.site_name),
                                    true,
                                    false
                                )
                            }
                        }
                        val bundle = Bundle()
                        bundle.putString("session_id", userName)
                        AnalyticsUtil.getInstance().logEvent(context, "jw_login_success", bundle)
                    }
                }
                is Resource.Failure -> {
                    isLoading().value = false
                    Timber.i("Login Json Failure - ${result.code}")
                    // Password expiry takes priority over the message. A failure with no message
                    // leaves loginErrorRef unchanged.
                    if (result.reason == Reason.PASSWORD_EXPIRED) {
                        passwordExpired.postValue(true)
                    } else {
                        result.message?.let {
                            loginErrorRef.value = it
                        }
                    }

                    // Logs the failure to analytics with the username and the result code.
                    val bundle = Bundle()
                    bundle.putString("username", userName)
                    bundle.putString("code", result.code.toString())
                    AnalyticsUtil.getInstance().logEvent(context, "jw_login_error", bundle)
                }
                is Resource.Loading -> {}
            }
        }

    }
}
