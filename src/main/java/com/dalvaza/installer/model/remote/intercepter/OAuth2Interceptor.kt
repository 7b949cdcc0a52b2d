/*
 * Builds the Authorization header for each request from stored OAuth2 preferences, replaces it
 * with a Bearer token from the app config for a few storefront URLs, then adds a password-expiry
 * flag and an optional extra token header before passing the request on. Later checks overwrite
 * earlier ones, so a URL match wins over the Entrez flag.
 */
package com.dalvaza.installer.model.remote.intercepter

import android.content.Context
import com.dalvaza.installer.model.data.ITKAppConfig
import com.dalvaza.installer.model.local.preference.PreferencesManager
import okhttp3.Interceptor
import okhttp3.Response

class OAuth2Interceptor(
    private val mContext: Context,
    private val isEntrezApiCall: Boolean? = false,
    private val enlmToken: String? = null
) :
    Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()
        val preferencesManager = PreferencesManager.getInstance(
            mContext
        )

        // If the preferences manager is null, the string template renders both parts as "null", so
        // the header becomes "null null" and is still sent.
        var oauthAuthorization =
            "${preferencesManager?.oAuth2TokenType} ${preferencesManager?.oAuth2Token}"

        // The flag is compared with true because it is nullable, so null behaves like false.
        if (isEntrezApiCall == true) {
            oauthAuthorization = "Bearer " + preferencesManager?.oAuth2Token
        }
        // This is a substring match on the full URL string, so the host and query parameters are
        // part of the text searched.
        if (originalRequest.url.toString()
                .contains("storefront/en-us/rest/V1/products/SC-NA-LK-SW")
        ) {
            val itkAppConfig =
                ITKAppConfig.createInstance(
                    mContext
                )
            oauthAuthorization = "Bearer " + itkAppConfig?.tokenEnstoreIqLc
        }
        if (originalRequest.url.toString()
                .contains("storefront/en-us/rest/V1/products/SC-NA-GK-SW")
        ) {
            val itkAppConfig =
                ITKAppConfig.createInstance(
                    mContext
                )
            oauthAuthorization = "Bearer " + itkAppConfig?.tokenEnstoreIqLc
        }
        if (originalRequest.url.toString()
                .contains("https://store-qa2.example/storefront/en-us/rest/V1/orders?searchCriteria%5BfilterGroups%5D%5B0%5D%5Bfilters%5D%5B0%5D%5Bfield%5D=increment_id&searchCriteria%5BfilterGroups%5D%5B0%5D%5Bfilters%5D%5B0%5D%5BconditionType%5D=eq&fields=items%5Bstatus%5D")
        ) {
            val itkAppConfig =
                ITKAppConfig.createInstance(
                    mContext
                )
            oauthAuthorization = "Bearer " + itkAppConfig?.tokenEnstoreIqLc
        }


        // header() replaces any Authorization value the caller already set, and method()
        // re-applies the original method and body unchanged.
        val requestBuilder = originalRequest.newBuilder()
            .header("Authorization", oauthAuthorization)
            .header("check-password-expiry", "true")
            .method(originalRequest.method, originalRequest.body)
        if (enlmToken != null) {
            requestBuilder.header("enlm-token", enlmToken)
        }
        val newRequest = requestBuilder.build()
        return chain.proceed(newRequest)
    }
}
