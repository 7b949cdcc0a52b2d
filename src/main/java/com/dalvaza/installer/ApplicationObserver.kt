/*
 * Reacts to the whole app's process lifecycle, not to any single screen. It marks the app started
 * or closed for logged-in users, stops the cellular service when the app goes to the background,
 * resets per-launch preference flags on create, and logs network details. Each handler reads the
 * context through a weak reference and does nothing once the reference is gone.
 * ProcessLifecycleOwner sends ON_CREATE once per process. It sends ON_START and ON_STOP each time
 * the app as a whole moves between foreground and background.
 */
package com.dalvaza.installer

import android.content.Context
import android.content.Intent
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.dalvaza.installer.model.data.DalvazaEventParam
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.utils.ApplicationTracker
import com.dalvaza.installer.utils.DalvazaEventManager
import com.dalvaza.installer.utils.logging.ActivationLogUtils
import com.dalvaza.installer.utils.logging.LogUtils
import com.dalvaza.installer.utils.talletia.CellularService
import com.dalvaza.installer.utils.service.AbGatingManager
import java.lang.ref.WeakReference

/**
 * Holds the context only weakly, so this observer, registered for the life of the process, does
 * not keep the context from being collected; a null wrapper is accepted and disables every
 * handler.
 */
class ApplicationObserver(private val context: WeakReference<Context>?) : LifecycleObserver {

    /**
     * method to trigger when app goes to background state
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onBackground() {
        context?.get()?.let {
            val prefs = PreferencesManager.getInstance(it)
            // Only the closing mark depends on login; the service stop and the foreground-false
            // log below run for every user.
            if (prefs?.isLoggedIn == true) {
                ApplicationTracker.getInstance(it)?.appClosed()
            }
            // Stops the service whether or not it was started; stopping a service that is not
            // running has no effect on Android.
            it.stopService(Intent(it, CellularService::class.java))
            ActivationLogUtils.logApplicationForegroundEvent(it, false)
        }
    }

    /**
     * method to trigger when app create
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreateApplication() {
        context?.get()?.let {
            val prefs = PreferencesManager.getInstance(it)
            prefs?.storeValue(
                "RATINGS_APP_VERSION_POPUP_SHOWN",
                false
            )
            // These resets happen once per process start, so the popup flag, session id and
            // supported flag never carry over from an earlier run.
            prefs?.sessionIdEntrez = null
            prefs?.setEntrezSupported(false)
            val tracker = ApplicationTracker.getInstance(it)
            // On a version change the run count, duration, rating-shown flag and day count are
            // removed, so those counters start again from zero, and the current version name and
            // code are recorded.
            if (tracker?.isNewVersion() == true) {
                prefs?.removeValue("APP_RUN_COUNT")
                prefs?.removeValue("APP_RUN_DURATION")
                prefs?.removeValue("APP_RATING_SHOWN")
                prefs?.removeValue("APP_DAY_COUNT")
                prefs?.storeValue(
                    "RATINGS_APP_VERSION",
                    "3.34.3(10)"
                )
                prefs?.storeValue(
                    "RATINGS_APP_VERSION_CODE",
                    900L
                )
            }
            LogUtils.logNetworkDetails(it)
        }
    }

    /**
     * method to trigger when app destroy
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        context?.get()?.let {
            DalvazaEventManager.getInstance(it)
                ?.logEvent("manual_kill", DalvazaEventParam(
                    error = "manual kill",
                    networkChange = "false"
                ))
            LogUtils.logNetworkDetails(it)
        }
    }

    /**
     * method to trigger when app returns from background to foreground
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onForeground() {
        context?.get()?.let {
            val prefs = PreferencesManager.getInstance(it)
            // Unlike the background handler, the whole foreground path is skipped for users who
            // are not logged in, including the foreground-true activation log.
            if (prefs?.isLoggedIn == true) {
                ApplicationTracker.getInstance(it)?.appStarted()
                ApplicationTracker.getInstance(it)?.updateAppStartedCount()
                ActivationLogUtils.logApplicationForegroundEvent(it, true)
                // Fetching the A/B gating features needs the network, so offline foreground
                // entries skip it and keep whatever gating state was there before.
                if (NetworkUtility.isDeviceOnLine(it)) {
                    AbGatingManager.fetchABGatingFeatures(it)
                }
            }
        }
    }
}
