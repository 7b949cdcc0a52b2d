/*
 * Finishes login after the OAuth 2 token request. On success it stores the email, the password,
 * the OAuth 1 tokens from the first step and the OAuth 2 token fields through PreferencesManager,
 * then clears sessionIdEntrez, fetches A/B gating features and logs success. On error it only
 * clears loading and logs the failure.
 */
package com.dalvaza.installer.repository

import android.content.Context
import android.os.Bundle

import com.dalvaza.installer.model.data.OAuth2AccessToken
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.utils.analytics.AnalyticsUtil
import com.dalvaza.installer.utils.service.AbGatingManager

import okhttp3.Headers

class OAuth2LoginCallback(
        private val loginRepo: LoginRepo,
        private val email: String,
        private val context: Context,
        private val password: String,
        private val oauthToken: String?,
        private val oauthTokenSecret: String?
) : ApiCallback<OAuth2AccessToken>() {

    /**
     * No error text or loginError is set here, so the screen sees loading end without
     * apiCallStatus becoming true.
     */
    override fun onError(responseCode: Int, errorBody: Any?, headers: Headers?) {
        loginRepo.isLoading.value = false
        val params = Bundle()
        params.putString("username", email)
        params.putString("code", responseCode.toString())
        AnalyticsUtil.getInstance()
                .logEvent(context, "oauth2_login_error", params)
    }

    override fun onSuccess(response: OAuth2AccessToken?, headers: Headers) {
        val oAuth2AccessToken = response as OAuth2AccessToken?
        loginRepo.isLoading.value = false
        loginRepo.apiCallStatus.value = true
        //Assign data to the preferences manager.
        PreferencesManager.getInstance(context)?.login(
                email, password, oauthToken, oauthTokenSecret, oAuth2AccessToken?.tokenType,
                oAuth2AccessToken?.accessToken, oAuth2AccessToken?.refreshToken,
                oAuth2AccessToken?.userId
        )
        PreferencesManager.getInstance(context)?.sessionIdEntrez = null
        AbGatingManager.fetchABGatingFeatures(context)
        val params = Bundle()
        params.putString("username", email)
        AnalyticsUtil.getInstance()
                .logEvent(context, "oauth2_login_success", params)
    }
}
