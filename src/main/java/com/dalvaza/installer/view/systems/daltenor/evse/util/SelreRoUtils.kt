/*
 * Stateless helpers for SelreRo screens: list checks over each item's preCommissioningState,
 * feature gating by country list, A/B gate and OS level, lenient parsing of status and date
 * strings, and building the web view URL. The string parsers never throw. On bad input they log
 * through Timber and return UNKNOWN or null.
 */
package com.dalvaza.installer.view.systems.daltenor.evse.util

import android.content.Context
import android.net.Uri
import android.os.Build
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.ITKAppConfig
import com.dalvaza.installer.utils.BuildVersionProvider
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.service.AbGatingManager
import com.dalvaza.installer.view.systems.daltenor.evse.data.SelreRo
import com.dalvaza.installer.view.systems.daltenor.evse.data.SelreRoIxroLiaState
import com.dalvaza.installer.view.systems.daltenor.evse.data.SelreRoPreCommissioningState
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.Date
import timber.log.Timber

object SelreRoUtils {

    /**
     * Every item must be PAIRED. An empty list returns true, because a count of 0 equals a size of
     * 0.
     */
    fun areAllEvChargersPaired(selreRoList: List<SelreRo>): Boolean =
        selreRoList.count { it.preCommissioningState == SelreRoPreCommissioningState.PAIRED } == selreRoList.size

    /**
     * PAIRING_INCOMPLETE counts as scanned as well as PAIRED, so one such item is enough for true.
     * An empty list returns false.
     */
    fun isAnySelreRoScanned(selreRoList: List<SelreRo>): Boolean {
        val scannedSelreRo = selreRoList.count {
            it.preCommissioningState == SelreRoPreCommissioningState.PAIRED ||
                it.preCommissioningState == SelreRoPreCommissioningState.PAIRING_INCOMPLETE
        }
        return scannedSelreRo > 0
    }

    /**
     * A null enSystem counts as an expectedEnvoyCount of 0. So any non-empty list with a null
     * system returns true.
     */
    fun isSelreRoOnlySite(selreRoList: List<SelreRo>, enSystem: EnSystem?): Boolean =
        (enSystem?.expectedEnvoyCount ?: 0) == 0 && selreRoList.isNotEmpty()

    /**
     * Returns true only when both the A/B gate is on and the system's country appears in the
     * configured countries. A null country, config or countries list gives false.
     */
    fun isSupported(context: Context?, system: EnSystem?): Boolean {
        if (system != null && context != null) {
            val country = system.country
            val countries = ITKAppConfig.createInstance(context)?.iqSelreRoConfig?.countries
            val isAbGated: Boolean =
                AbGatingManager.isAbGatedFor(context, "ITK_IQ_EV_Charger_Addition")
            // A null countries list is mapped to -1, the same as a country not found by indexOf.
            val isSupported = country != null && (countries?.indexOf(country) ?: -1) >= 0

            timber.log.Timber.i("#IQSelreRo: isSupported country - $isSupported ab gated - $isAbGated")
            return isAbGated && isSupported
        }
        timber.log.Timber.i("#IQSelreRo: isSupported: system or context is null")
        return false
    }

    fun isSupportedOS(): Boolean {
        // Build.VERSION_CODES.P is API level 28, so any device below it returns false.
        if (BuildVersionProvider.getBuildVersion() < Build.VERSION_CODES.P) {
            timber.log.Timber.i("#IQSelreRo: isSupported: not supported below P OS")
            return false
        }
        return true
    }

    /**
     * The status must match an enum constant name exactly, case included. A null or unmatched
     * status yields UNKNOWN instead of an exception.
     */
    fun getIxroLiaState(status: String?): SelreRoIxroLiaState =
        if (status == null) SelreRoIxroLiaState.UNKNOWN else
            try {
                SelreRoIxroLiaState.valueOf(status)
            } catch (e: Exception) {
                timber.log.Timber.i("#IQSelreRo: Exception while parsing $status - $e")
                SelreRoIxroLiaState.UNKNOWN
            }

    /**
     * A serialNo of 0 means no device. For example, siteId 5 and serial 0 give
     * source=itk&siteId=5, the first evMenu option and os=Android. A non-zero serial switches
     * evMenu to RESUME_PAIRING and adds deviceUid.
     */
    fun getEvseWebUrl(context: Context?, siteId: Long, serialNo: Long): String {
        val uriBuilder: Uri.Builder = Uri.parse(Utility.getEnvironment(context).evseWebViewUrl).buildUpon()
        uriBuilder.appendQueryParameter("source", "itk")
        uriBuilder.appendQueryParameter("siteId", siteId.toString())
        val optionVal = if (serialNo == 0L) "EVPROVSION" else "RESUME_PAIRING"
        uriBuilder.appendQueryParameter("evMenu", optionVal)
        uriBuilder.appendQueryParameter("os", "Android")
        if (serialNo != 0L) {
            uriBuilder.appendQueryParameter("deviceUid", serialNo.toString())
        }
        return uriBuilder.build().toString()
    }

    //2024-04-12T15:05:12.321Z[UTC]
    fun getDateFromString(dateString: String?): Date? {
        if (dateString.isNullOrEmpty()) {
            return null
        }
        var dateParsedValue: Date? = null
        // Fractional milliseconds are optional, and the text must end in a literal Z followed by a
        // zone id in brackets. A value without millis but with the bracketed zone still parses.
        val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss[.SSS]'Z['z']'")
        try{
            val dateTimeToConvert = ZonedDateTime.parse(dateString, formatter)
            dateParsedValue = Date(dateTimeToConvert.toInstant().toEpochMilli())
        } catch (e: Exception) {
            timber.log.Timber.i("#IQSelreRo: Exception while parsing $dateString - $e")
        }
        return dateParsedValue
    }
}
