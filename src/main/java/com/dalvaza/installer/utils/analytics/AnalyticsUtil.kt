/*
 * Sends Firebase Analytics events and screen names through one shared instance. When LogUtils
 * reports site-level logging, both logEvent overloads add the current site's system id as the Long
 * "system_id". They take it from SiteDataManager's site first and fall back to its siteId. A null
 * Context or Activity means nothing is logged.
 */
package com.dalvaza.installer.utils.analytics

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.dalvaza.installer.utils.logging.LogUtils
import com.dalvaza.installer.utils.service.SiteDataManager
import com.google.firebase.analytics.FirebaseAnalytics

/***
 * Call [logEvent] or [setCurrentScreen] to log a specific event in analytics
 */
class AnalyticsUtil {

    companion object {
        /**
         * The instance is created lazily on first access.
         */
        @get:JvmName("instance")
        val instance: AnalyticsUtil by lazy {
            AnalyticsUtil()
        }

        /** The shared instance, under the name the callers use. */
        @JvmStatic
        fun getInstance(): AnalyticsUtil = instance
    }


    fun logEvent(context: Context?, eventName: String) {
        context?.let {
            // The bundle is created only when site-level logging is on and a system id is found.
            // Otherwise the event is sent with no parameters.
            var params: Bundle? = null
            if (LogUtils.isSiteLevelLog()) {
                val systemId = SiteDataManager.instance.site?.systemId ?: SiteDataManager.instance.siteId
                if (systemId != null) {
                    params = Bundle()
                    params.putLong("system_id", systemId)
                }
            }
            FirebaseAnalytics.getInstance(it).logEvent(eventName, params)
        }
    }

    fun setCurrentScreen(activity: Activity?, screenName: String) {
        activity?.let {
            // Passing null for the class override leaves the screen class to Firebase.
            FirebaseAnalytics.getInstance(it).setCurrentScreen(it, screenName, null)
        }
    }

    fun logEvent(context: Context?, eventName: String, params: Bundle?) {
        context?.let {
            // Bundle.getLong returns 0 for a missing key, so a system_id that the caller already
            // set is kept. A null bundle is passed through without a system_id.
            if (params != null && params.getLong("system_id") == 0L && LogUtils.isSiteLevelLog()) {
                val systemId = SiteDataManager.instance.site?.systemId ?: SiteDataManager.instance.siteId
                if (systemId != null) {
                    params.putLong("system_id", systemId)
                }
            }
            FirebaseAnalytics.getInstance(it).logEvent(eventName, params)
        }
    }
}
