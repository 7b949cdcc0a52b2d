/*
 * Builds the URLs for web pages the app shows in a WebView and sets that WebView's cookies before
 * loading. getUrl maps each WebUrlType to a path on ServerHelper's website base, adding the site
 * id, device language and feature flags. getModifiedUrl rewrites a given path against the
 * environment's website or activations UI, adding site and platform parameters. setTokenInCookie
 * replaces all stored cookies with the given map and reports completion through a callback.
 */
package com.dalvaza.installer.model.remote

import android.content.Context
import android.net.Uri
import android.webkit.CookieManager
import android.webkit.WebView
import com.dalvaza.installer.ITKApplication
import com.dalvaza.installer.model.data.Profile
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.service.AbGatingManager
import java.util.Locale
import timber.log.Timber

object WebUtils {
    fun getUrl(
        context: Context?,
        urlType: WebUrlType,
        systemId: Long? = null,
        isAnySelreRoScanned: Boolean = false,
        isNem3Supported: Boolean = false,
        isDynamicTariffSupported: Boolean = false,
    ): String {
        // Every branch returns directly. A null systemId is written into the string templates as
        // the text null.
        when (urlType) {
            WebUrlType.MANAGER_ACCOUNT -> return "${ServerHelper.getWebsiteUrl(context)}manager/account"

            WebUrlType.PEL_SETTINGS -> return "${ServerHelper.getWebsiteUrl(context)}activations/$systemId/pel_settings?mobile=0"
            WebUrlType.STORAGE_CONFIG ->
                return "${ServerHelper.getWebsiteUrl(context)}mobile/$systemId" +
                    "/page/battery-storage?source=itk&theme=orange&locale=${Locale.getDefault().language}"

            // Locale.getDefault().language is the device's language code, for example en on an
            // English device.
            WebUrlType.REPLACE ->
                return "${ServerHelper.getWebsiteUrl(context)}systems/$systemId" +
                    "/install_replacement?locale=${Locale.getDefault().language}&mobile=1&toolkit=1"

            WebUrlType.RETURN ->
                return "${ServerHelper.getWebsiteUrl(context)}systems/$systemId" +
                    "/request_return?locale=${Locale.getDefault().language}&mobile=1&toolkit=1"

            WebUrlType.TARIFF -> {
                val language = Locale.getDefault().language
                // The AbGatingManager result for a fixed key decides whether
                // isManualUpdateEnabled=1 is added below.
                val isAutoCarLimitCriticalUpdateEnabled =
                    AbGatingManager.isAbGatedFor(
                        context,
                        "ce0963f5de282326",
                    )

                // Uri.Builder encodes each value. For site 42, language en and both support flags
                // false, the query reads siteId=42, the three fixed flags set to 1, locale=en,
                // isNEM3Supported=false and isDTSite=false.
                val urlToLaunch =
                    Uri
                        .parse("${ServerHelper.getWebsiteUrl(context)}tariff?")
                        .buildUpon()
                        .appendQueryParameter("siteId", systemId.toString())
                        .appendQueryParameter("isAutoFillFeatureEnabled", "1")
                        .appendQueryParameter("isFeedbackEnabled", "1")
                        .appendQueryParameter("isChargeFromGridEnabled", "1")
                        .appendQueryParameter("locale", language)
                        .appendQueryParameter("isNEM3Supported", isNem3Supported.toString())
                        .appendQueryParameter("isDTSite", isDynamicTariffSupported.toString())
                        .apply {
                            // The optional parameters are left out rather than sent as 0.
                            if (isAutoCarLimitCriticalUpdateEnabled) {
                                appendQueryParameter("isManualUpdateEnabled", "1")
                            }
                            if (isAnySelreRoScanned) {
                                appendQueryParameter("supportEvse", "1")
                            }
                        }.build()
                        .toString()

                return urlToLaunch
            }

            // This returns a relative path without the website base. Tablets, as judged by
            // ITKApplication.isTablet, get mobile=0. A null context, or one whose application is
            // not an ITKApplication, gets mobile=1.
            WebUrlType.INSTALLER_PLATFORM ->
                return if ((context?.applicationContext as? ITKApplication)?.let { it.isTablet(it) } == true) {
                    "systems/$systemId/overview?mobile=0"
                } else {
                    "systems/$systemId/overview?mobile=1"
                }
        }
    }

    /**
     * Modifies the provided URL by appending a site ID, platform identifier,
     * and page-specific parameters based on the specified conditions.
     */
    fun getModifiedUrl(
        context: Context?,
        url: String,
        systemId: String,
        webActivation: Boolean,
        fromDeviceCount: Boolean,
        isMainUrlInstallerPlatform: Boolean,
    ): String {
        // Default shape: for url page?a=1 and systemId 42, the result is the website URL followed
        // by page?a=1&siteid=42&fromITK=true.
        var modifiedUrl =
            Utility.getEnvironment(context).websiteUrl + url + "&siteid=" + systemId + "&fromITK=true"

        // Replaces the whole URL with the activations UI base, a fixed en locale and
        // generatorOnly=true, so the original path is dropped.
        if (url.contains("activations-ui") && !webActivation) {
            // Activations UI url requires different formatting for generator only view
            modifiedUrl =
                Utility.getEnvironment(context).activationsUiUrl +
                "?pane=container&locale=en&siteid=" + systemId + "&generatorOnly=true"
        }

        // Uses url as given, without the website base. For url x and systemId 42 with
        // fromDeviceCount the result is x?fromITK=true&siteid=42&subModule=5. An empty systemId
        // gives x?fromITK=true.
        if (webActivation) {
            modifiedUrl =
                if (systemId == "") {
                    "$url?fromITK=true"
                } else {
                    if (fromDeviceCount) {
                        "$url?fromITK=true&siteid=$systemId&subModule=5"
                    } else {
                        "$url?fromITK=true&siteid=$systemId"
                    }
                }
        }
        // Runs after every branch above, so the suffix goes on whichever URL was chosen.
        if (isMainUrlInstallerPlatform) {
            modifiedUrl = "$modifiedUrl&platform=itk"
        }
        // Only an exact match on the whole url string triggers the swap. A missing profile or
        // company id puts the text null in its place.
        if (url == "manager/dashboard/installer_id/leads?platform=itk&page=leads") {
            // Replace installer_id with the company id from the profile
            val installerId = Profile.createInstance(context)?.companyDetails?.id
            modifiedUrl = modifiedUrl.replace("installer_id", installerId.toString())
        }
        return modifiedUrl
    }

    fun setTokenInCookie(
        url: String,
        webView: WebView,
        cookies: HashMap<String, String>?,
        callback: () -> Unit,
    ) {
        // With nothing to set, the cookies already stored are left as they are and the caller
        // continues at once.
        if (cookies.isNullOrEmpty()) {
            callback()
            return
        }
        Timber.i("WEB: setting token cookies on $url")
        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)
        cookieManager.setAcceptThirdPartyCookies(webView, true)
        val baseUrl = Utility.getHostBaseUrl(url)
        // removeAllCookies is asynchronous. Setting the cookies inside its callback stops the
        // clear from wiping the new ones. Each cookie is scoped to the base URL that
        // Utility.getHostBaseUrl derives from url.
        CookieManager.getInstance().removeAllCookies {
            cookies.keys.forEach { key ->
                CookieManager.getInstance().setCookie(baseUrl, "$key=${cookies[key]}") {
                    // Invoke the callback once the last cookie has been set
                    if (cookies.keys.last() == key) {
                        // This runs from the completion of the setCookie call for the key that
                        // comes last in iteration order, so the callback runs once.
                        callback()
                    }
                }
            }
        }
    }
}
