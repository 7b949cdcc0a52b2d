/*
 * View model for the screen that shows a battery or profile web page for one site: it builds that
 * page's address from the stored environment, user and device language, and starts the battery
 * configuration update on the repository in a coroutine tied to its own lifetime.
 */
package com.dalvaza.installer.view.systems.bribetro.viewmodel

import android.app.Application
import android.content.Context
import android.net.Uri

import androidx.lifecycle.viewModelScope

import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.utils.system.SystemUtils
import com.dalvaza.installer.view.systems.bribetro.model.BribeTroRepo
import com.dalvaza.installer.view.systems.selrobex.SelroBexBaseViewModel
import com.dalvaza.installer.view.systems.validation.ScreenTypes

import java.util.Locale

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import timber.log.Timber

class BribeTroActivityViewModel(application: Application) :
    SelroBexBaseViewModel<BribeTroRepo>(application, BribeTroRepo()
) {

    /**
     * Repository taken from the base class; only the battery configuration update below uses it.
     */
    private val repo: BribeTroRepo = getRepository()

    // Builds the battery or profile page URL for the current environment; null for other screen types
    fun getUrl(context: Context, screenTypes: String, systemId: Long): String? {
        // Only the language part of the default locale is sent, for example "en" rather than
        // "en_US".
        val locale = Locale.getDefault().language
        val envName = PreferencesManager.getInstance(context)?.environment?.envName
        // Read a second time only for the log line below.
        val env = PreferencesManager.getInstance(context)?.environment?.envName
        var uri: Uri.Builder? = null
        Timber.i(" env name:---$env")

        // With no preferences instance or no environment name, uri stays null and the method
        // returns null.
        envName?.let {
            // The screen type is matched against enum constant names, so "BATTERY" matches but
            // "battery" does not; both branches add the same parameters and differ only in the
            // page key and the type value.
            uri = when (screenTypes) {
                ScreenTypes.BATTERY.name -> Uri.parse(
                    SystemUtils.getDynamicUrlForEnv(context, it, "battery")
                )
                    .buildUpon()
                    ?.appendQueryParameter("type", "battery")
                    ?.appendQueryParameter("siteId", systemId.toString())
                    ?.appendQueryParameter("userId", PreferencesManager.getInstance(context)?.userId)
                    ?.appendQueryParameter("uiType", "mobile")
                    ?.appendQueryParameter("theme", "orange")
                    ?.appendQueryParameter("source", "itk")
                    ?.appendQueryParameter("locale", locale)

                ScreenTypes.PROFILE.name -> Uri.parse(
                    SystemUtils.getDynamicUrlForEnv(
                        context,
                        it,
                        "profile"
                    )
                )
                    .buildUpon()
                    ?.appendQueryParameter("type", "profile")
                    ?.appendQueryParameter("siteId", systemId.toString())
                    ?.appendQueryParameter("userId", PreferencesManager.getInstance(context)?.userId)
                    ?.appendQueryParameter("uiType", "mobile")
                    ?.appendQueryParameter("theme", "orange")
                    ?.appendQueryParameter("source", "itk")
                    ?.appendQueryParameter("locale", locale)

                else -> null
            }
        }

        return uri?.build()?.toString()
    }

    /**
     * The coroutine runs in viewModelScope, so it is cancelled when the view model is cleared; the
     * returned Job lets callers wait for or cancel it.
     */
    fun updateBatteryConfigurationState(screenType: String, context: Context): Job = viewModelScope.launch {
        repo.updateBatteryConfigurationState(screenType, context)
    }
}
