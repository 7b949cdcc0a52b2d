/*
 * Detects IQ7G Plus microinverters by matching scanned codes against fixed part numbers. It
 * reports whether a system's inverters include an IQ7G Plus alongside other micros, and checks the
 * company country against the north_america_countries_code list.
 */
package com.dalvaza.installer.utils

import android.content.Context
import android.os.Build
import android.text.Html
import android.text.Spanned

import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.Profile
import com.dalvaza.installer.model.data.devices.Inverter
import com.dalvaza.installer.utils.system.SystemUtils

import timber.log.Timber

object IQ7GHelper {

    /**
     * Uses FROM_HTML_MODE_LEGACY on API 24 and above, and the single-argument form below that.
     */
    fun getHtmlSpan(linkString: String): Spanned {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(linkString, Html.FROM_HTML_MODE_LEGACY)
        } else {
            Html.fromHtml(linkString)
        }
    }

    /** Whether the scanned code names an IQ7G Plus part number, e.g. "...880-01479...". */
    fun isIQ7GMicroInverter(codeValue: String?): Boolean =
        codeValue != null && getIQ7GPlusPartNumber().any { codeValue.contains(it) }

    /**
     * Builds a new list on every call, so a caller can change it without affecting later calls.
     */
    fun getIQ7GPlusPartNumber(): ArrayList<String> {
        val iQ7GPLUS = ArrayList<String>()
        iQ7GPLUS.add("880-01479")
        iQ7GPLUS.add("883-01479")
        iQ7GPLUS.add("885-01479")
        iQ7GPLUS.add("800-01338")
        return iQ7GPLUS
    }

    /**
     * Checks the IQ7G Plus link status of the system's microinverters.
     * @param currentEnvoySN: serial number of the selected envoy; only its microinverters are checked.
     * @param envoyIndexForNonApMode: envoy index (envoyRefId) whose microinverters are checked when no serial number is given.
     * @return whether an IQ7G Plus is linked, and whether other microinverters are linked alongside it.
     */
    fun iQ7GMicrosStatus(
        context: Context?,
        system: EnSystem?,
        currentEnvoySN: String?,
        envoyIndexForNonApMode: Int? = null
    ): Pair<Boolean, Boolean> {
        // Stays 0 when the system is null or no envoy matches the serial number, so envoy 0's
        // inverters are checked instead.
        var envoyRefId = 0
        val pairOfInvertersEvents: List<Inverter>?
        if (currentEnvoySN != null) {
            if (system != null) {
                envoyRefId = system.envoys?.firstOrNull { it.serialNumber == currentEnvoySN }?.envoyRefId
                    ?: 0
            }

            pairOfInvertersEvents = system?.getInverters()?.filter { it.envoyRefId == envoyRefId }
        } else {
            // Without a serial number, a null index means every inverter in the system is checked.
            pairOfInvertersEvents = if (envoyIndexForNonApMode == null) system?.getInverters() else system?.getInverters()?.filter { it.envoyRefId == envoyIndexForNonApMode}
        }

        var numberOfMicrosLinked = 0
        var isIQ7GPlusLinked = false
        // Each inverter either sets the IQ7G Plus flag or counts as another micro. One with no
        // valid part number or an unmapped type counts as another micro.
        pairOfInvertersEvents?.forEach { inverter ->
            run {
                val partNum = SystemUtils.getValidPartNumber(inverter)
                val present = if(partNum != null){
                    // The fallback string never equals "IQ7G PLUS", so an unknown type is not IQ7G
                    // Plus.
                    val type = Constants.getMicroinverterTypeFromPartNumber(context, partNum) ?: "~~UNKNOWN"
                    type == "IQ7G PLUS"
                } else false
                if (present) {
                    isIQ7GPlusLinked = true
                } else {
                    numberOfMicrosLinked += 1
                }
            }
        }
        // Example: one IQ7G Plus and two other micros give (true, true). IQ7G Plus units alone
        // give (true, false). No IQ7G Plus gives (false, false).
        val isAnyMicroWithoutIQ7GPlusLinked = isIQ7GPlusLinked && numberOfMicrosLinked > 0
        return Pair(isIQ7GPlusLinked, isAnyMicroWithoutIQ7GPlusLinked)
    }

    fun isIQ7GSupportedRegion(context: Context?): Boolean {
        // Returns false when no profile is created, the context is null, or the company country is
        // not in the list.
        Profile.createInstance(context)?.also { profileData ->
            val profileRegion = profileData.companyDetails?.country
            val countryRegionList =
                context?.resources?.getStringArray(R.array.north_america_countries_code)
            countryRegionList?.let {
                if (it.contains(profileRegion)) {
                    return true
                }
            }
        }
        Timber.i("IQ7G not Supported Region..")
        return false
    }
}
