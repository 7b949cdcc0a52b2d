/*
 * Builds Firebase Analytics events for gateway API calls, screen views and firmware download
 * timing. Most paths end in logEvent(context, name, bundle). That method adds "system_id" as a
 * string when site-level logging is on and always adds the current environment name. Firmware
 * success timing comes from the modification times of the downloaded files. After that event is
 * sent, a preference flag is set.
 */
package com.dalvaza.installer.utils.analytics

import android.content.Context
import android.os.Bundle
import com.dalvaza.installer.firmwaredownload.FirmwareVersions
import com.dalvaza.installer.model.local.database.envoySystem.SystemHelpers
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.utils.FileUtils
import com.dalvaza.installer.utils.download.FileDownloadManagerImpl
import com.dalvaza.installer.utils.logging.LogUtils
import com.dalvaza.installer.utils.service.SiteDataManager
import com.google.firebase.analytics.FirebaseAnalytics
import java.io.File
import java.net.URL
import kotlin.math.max
import kotlin.math.min
import okhttp3.Request
import okhttp3.Response

class GoogleAnalyticsLogger {
    companion object{
        @get:JvmName("instance")
        val instance: GoogleAnalyticsLogger by lazy {
            GoogleAnalyticsLogger()

        }

        @JvmStatic
        fun getInstance(): GoogleAnalyticsLogger = instance
    }
    /**
     * This map is not read or written by any method here.
     */
    private val firmwareDownloadTimeMap = mutableMapOf<String, Pair<Long, Long>>()

    /***
     * logEnvoyApiToGA
     *
     *  Logs an API call made to an IP address based URL, with its endpoint,
     *  method, status code, elapsed time, firmware version and system type.
     *
     *  @param context   Current context
     *  @param request   The HTTP request that was sent
     *  @param response  The HTTP response that was received
     *  @param totalTime Elapsed time of the call
     *
     */
    fun logEnvoyApiToGA(context: Context, request: Request, response: Response, totalTime: Long) {
        // we expect these cloud api to be excluded from analytics
        val regex = "(http|https){1}://(([0-9]|[0-9][0-9]|" +
                "1[0-9][0-9]|2[0-4][0-9]|25[0-5])\\.)"
        val excludedRegex = regex.toRegex()
        val url = request.url
        if (excludedRegex.containsMatchIn(url.toString())) {
            val params = Bundle()
            val endPoint = getEndPointString(request.url.toString())
            params.putString("url", endPoint)
            params.putString("method", request.method)
            params.putString("status_code", response.code.toString())
            params.putString("time_elapsed_dimension", totalTime.toString())
            params.putString("time_elapsed_metric", totalTime.toString())
            params.putString("firmware_version", SiteDataManager.instance.getFirmwareVersion())
            // If there is no current site, the value is the text "null".
            params.putString("SYSTEM_TYPE",SiteDataManager.instance.site?.getSystemCategory(context).toString())
            logEvent(context, "iq_gateway_api", params)
        }
    }

    fun getEndPointString(url: String): String {
        var value = ""
        // The URL constructor throws MalformedURLException for text it cannot parse.
        val requestUrl = URL(url)
        val path= requestUrl.path
        if (path.isNotEmpty()) {
            // This drops the leading slash, so "/ivp/meters" becomes "ivp/meters". An empty path
            // gives "".
            value = path.substring(1, path.length)
        }
        return value
    }

    fun logEvent(context: Context?, eventName: String, bundle: Bundle?) {
        context?.let {
            val path = bundle
            if (LogUtils.isSiteLevelLog()) {
                // The system id is written as a string, unlike in AnalyticsUtil. When neither id
                // source has a value, "0" is sent.
                val systemId = SiteDataManager.instance.site?.systemId ?: SiteDataManager.instance.siteId ?: 0L
                path?.putString("system_id", systemId.toString())
            }
              // The environment is added only to a bundle that is not null. A null bundle is
              // logged with no parameters.
              path?.run {
                val environment = PreferencesManager.getInstance(context)?.environment?.envName
                putString("environment", environment)
            }
            FirebaseAnalytics.getInstance(it).logEvent(eventName, path)
        }
    }

    /***
     * Logs a screen view; [className] is used as the screen name when [screenName] is null
     */
    fun logEventForScreenView(context: Context, className: String, screenName : String? = null) {
        val bundle = Bundle()
        // With screenName null, "SettingsActivity" is used for both the name and the class.
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName ?: className)
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, className)
        FirebaseAnalytics.getInstance(context).logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle)
    }

    /**
     * GA is sent for success download
     */
    fun logFirmwareDownloadSuccessEventToGA(context: Context) {
        // Timing is logged only after every download has finished and all firmware is up to date.
        if (!FileDownloadManagerImpl.isFirmwareDownloadInProgress(context)) {
            val firmwareVersions = FirmwareVersions.getInstance(context)
            if (firmwareVersions?.isSoftwareUpToDate(context) == true) {
                val firmwareVersionList =
                    FirmwareVersions.getInstance(context)?.firmwareVersionList.orEmpty()
                var totalTime = 0L
                // It is to get the sum of individual component time
                firmwareVersionList.forEach { version ->
                    val folder =
                        File(FileUtils.getFilePath(context, version.envoyVersionInfo.directory))
                    var maxTime = 0L
                    var minTime = Long.MAX_VALUE
                    val files = folder.listFiles().orEmpty()
                    files.forEach { file ->
                        minTime = min(minTime, file.lastModified())
                        maxTime = max(maxTime, file.lastModified())
                    }
                    // Each component adds the gap between its oldest and newest file. Files
                    // modified at 1000 ms and 4000 ms add 3000 ms.
                    totalTime += maxTime - minTime
                }
                val connectionType: String =
                    if (NetworkUtility.isDeviceConnectedViaCellular(context)) "Cell"
                    else if (NetworkUtility.isDeviceConnectedViaWifi(context)) "WiFi" else "null"

                val bundle = SystemHelpers.createStringBundle("network_type",connectionType)
                bundle.putString("time_elapsed_dimension", totalTime.toString())
                bundle.putString("time_elapsed_metric", totalTime.toString())
                logEvent(context, "download_firmware_success", bundle)
                // The flag is set only after the event has been handed to logEvent.
                PreferencesManager.getInstance(context)?.setGAEventSentForFirmwareDownloadSuccess(true)
            }
        }
    }

    fun logEvent(
        context: Context?,
        eventName: String,
        time: Long,
        firmwareVersion: String? = null
    ) {
        context?.let {
            val params = Bundle()
            // The same elapsed time is sent under two keys. Both it and the optional firmware
            // version then go through the shared logEvent, which adds the system id and
            // environment.
            params.putString("time_elapsed_dimension", time.toString())
            params.putString("time_elapsed_metric", time.toString())
            firmwareVersion?.let {
                params.putString("firmware_version", firmwareVersion)
            }
            logEvent(it, eventName, params)
        }
    }

}
