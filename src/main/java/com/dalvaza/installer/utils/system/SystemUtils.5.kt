package com.dalvaza.installer.utils.system

import android.content.Context
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.GridProfilesResponse
import com.dalvaza.installer.model.data.devices.Inverter
import com.dalvaza.installer.model.local.database.zallerio.ZalleRio
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.utils.appendVersion
import com.dalvaza.installer.utils.toLowCase
import com.dalvaza.installer.utils.toUpCase
import com.dalvaza.installer.utils.extensions.toArrayList
import com.dalvaza.installer.view.systems.homeownerwalkthrough.HomeOwnerWalkThroughAdapter
import java.util.Locale
import timber.log.Timber

/**
 * This class holds all system related util functions
 */
object SystemUtils {

    private const val OTHERS = "Others"

    /**
     * Reformat Grid profiles list to selected state/province name and
     * automatically list other states in alphabetical order and
     * then country and finally others based on the country location
     */
    fun getFilteredGridProfilesBasedOnStateAndCountry(
        profiles: List<ZalleRio?>, stateNameParam: String?, countryCodeParam: String?,
        countryName: String?, context: Context,
        isEnsembleCondition: Boolean, isCommon: Boolean, isZalleRioSelected: Boolean
    ): List<ZalleRio> {
        val filteredProfileModels: MutableList<ZalleRio> = ArrayList()
        val stateProfiles: MutableMap<String, ArrayList<ZalleRio>> = HashMap()
        val countryProfiles: MutableMap<String, ArrayList<ZalleRio>> = HashMap()
        val otherProfiles: MutableMap<String, ArrayList<ZalleRio>> = HashMap()
        val countriesResponse = NetworkUtility.fetchCountries(context)
        val allCountries = countriesResponse?.countries
        var finalFilteredZalleRioList: List<ZalleRio?> = if (isEnsembleCondition) {
            profiles.filter { zalleRio -> zalleRio?.isEnsemble1Compatible() == true }
                .also { Timber.i("Ensemble only which can include whb profiles") }
        } else {
            // A profile whose name is null yields null here, not false, so it is dropped along
            // with WHB profiles.
            profiles.filter { zalleRio -> zalleRio?.name?.contains("WHB") == false }
                .also { Timber.i("No WHB but can include ensemble profiles and others") }
        }
        if (isCommon) {
            finalFilteredZalleRioList =
                finalFilteredZalleRioList.filter { zalleRio -> zalleRio?.isCommon() == true }.toArrayList()
        }

        // Appending version to profile name
        finalFilteredZalleRioList = finalFilteredZalleRioList.mapNotNull { it?.appendVersion() }
        finalFilteredZalleRioList.forEach { zalleRio ->
            if (zalleRio == null) return@forEach
            // The header is reset because the same object may carry a header from an earlier call.
            zalleRio.headerTitle = null
            val states = zalleRio.stateNames?.dataset?.filter { !it.isNullOrBlank() }
            val countries = zalleRio.countries?.dataset?.filter { !it.isNullOrBlank() }
            var isOthersAdded = false
            // Only when both lists are non-null and empty does a profile go to Others; a null list
            // keeps it out of every group.
            if (states?.isEmpty() == true && countries?.isEmpty() == true) {
                if (otherProfiles.contains(OTHERS)) {
                    otherProfiles[OTHERS]?.add(zalleRio)
                } else {
                    otherProfiles[OTHERS] = arrayListOf(zalleRio)
                }
                isOthersAdded = true
            }
            var isStateAdded = false
            if (isOthersAdded.not()) {
                states?.forEach { state ->
                    when {
                        // A match on the given state is grouped under the trimmed, upper-cased
                        // state name, so "ca " and "CA" share one group.
                        stateNameParam?.toLowCase() == state?.toLowCase() -> {
                            val allStates = stateProfiles[state?.trim()?.toUpCase().orEmpty()]
                            allStates?.add(zalleRio)
                            stateProfiles[state?.trim()?.toUpCase().orEmpty()] = allStates
                                ?: arrayListOf(zalleRio)
                            isStateAdded = true
                        }
                        // When the state is "all", every state of a profile whose country list
                        // holds the given country code is grouped, so one profile can appear under
                        // several states.
                        stateNameParam?.toLowCase() == context.getString(R.string.all).toLowCase() -> {
                            if (countries?.map { it?.toLowCase() }
                                    ?.contains(countryCodeParam?.toLowCase()) == true) {
                                val allStates = stateProfiles[state?.trim()?.toUpCase().orEmpty()]
                                allStates?.add(zalleRio)
                                stateProfiles[state?.trim()?.toUpCase().orEmpty()] = allStates
                                    ?: arrayListOf(zalleRio)
                                isStateAdded = true
                            }
                        }
                    }

                }
            }
            // Country grouping applies only to profiles that list countries but no states and
            // matched no state.
            if (isOthersAdded.not() && isStateAdded.not()
                && states?.isEmpty() == true && countries?.isNotEmpty() == true) {
                countries.forEach { country ->
                    if (countryCodeParam?.toLowCase() == country?.toLowCase()) {
                        // The country code is mapped to its display name from the fetched country
                        // list; with no fetched list or no named match, the profile is dropped.
                        val countryDetail = allCountries?.firstOrNull {
                            it != null && it.name.isNullOrBlank()
                                .not() && it.code?.toLowCase() == country?.toLowCase()
                        }
                        countryDetail?.name?.trim()?.toUpCase()?.let {
                            val allCountries1: ArrayList<ZalleRio> =
                                countryProfiles[it] ?: arrayListOf()
                            allCountries1.let {
                                allCountries1.add(zalleRio)
                            }
                            countryProfiles[it] = allCountries1
                        }
                    }
                }
            }
        }
        // Add state added profiles
        for (state in stateProfiles.toSortedMap().keys) {
            // Within a group profiles are sorted by name; the first gets the header, or every one
            // does when isZalleRioSelected is set.
            stateProfiles[state]?.sortedWith(compareBy<ZalleRio> { it.name })?.forEachIndexed { index, data ->
                val zalleRio = ZalleRio.convert(data)
                if ((isZalleRioSelected || index == 0)) {
                    // A null countryName yields the text "null" in the header, e.g. "null, CA".
                    zalleRio.headerTitle = countryName?.toUpCase() + ", " + state.toUpCase()
                }
                filteredProfileModels.add(zalleRio)
            }
        }

        // Add country based profiles
        for (country in countryProfiles.toSortedMap().keys) {
            countryProfiles[country]?.sortedWith(compareBy<ZalleRio> { it.name })?.forEachIndexed { index, data ->
                val zalleRio = ZalleRio.convert(data)
                if (isZalleRioSelected || index == 0) {
                    zalleRio.headerTitle = country.toUpCase()
                }
                filteredProfileModels.add(zalleRio)
            }
        }

        // Add others to the last in the list
        for (other in otherProfiles.keys) {
            otherProfiles[other]?.sortedWith(compareBy<ZalleRio> { it.name })?.forEachIndexed { index, data ->
                val zalleRio = ZalleRio.convert(data)
                if (isZalleRioSelected || index == 0) {
                    zalleRio.headerTitle = other.toUpCase()
                }
                filteredProfileModels.add(zalleRio)
            }
        }
        return filteredProfileModels
    }

    /**
     * Groups the grid profiles by state name and sets a header on the first profile of each group.
     */
    fun getFilteredListBasedOnStates(profiles: ArrayList<GridProfilesResponse.ZalleRio>): ArrayList<GridProfilesResponse.ZalleRio> {
        // make a copy of the input list
        val filteredProfileModels: ArrayList<GridProfilesResponse.ZalleRio> = ArrayList(profiles)

        // group the profiles by upper-cased state name
        val completeListWithFilters: MutableMap<String, ArrayList<GridProfilesResponse.ZalleRio>> = HashMap()
        // Grouping reuses the input objects; headers are set on copies made from data.get()
        // further on.
        for (zalleRio in filteredProfileModels) {
            // A profile with null state_names is left out of the result entirely.
            zalleRio?.state_names?.let { stringList ->
                val states: ArrayList<String> = stringList
                zalleRio.headerTitle = null
                // An empty state list puts the profile under Others.
                if (states.isNullOrEmpty()) {
                    val gridProfiles: ArrayList<GridProfilesResponse.ZalleRio> =
                        if (completeListWithFilters.containsKey(OTHERS)) {
                            completeListWithFilters[OTHERS] ?: arrayListOf()
                        }
                        else {
                            arrayListOf()
                        }
                    gridProfiles.add(zalleRio)
                    completeListWithFilters[OTHERS] = gridProfiles
                }
                else {
                    // get a distinct key for the profile
                    for (state: String? in states) {
                        if (state != null) {
                            // An empty state string also maps to Others; a blank one trims to the
                            // empty key.
                            val stateKey = if (state.isNotEmpty())
                                state.trim().uppercase(Locale.ROOT)
                            else
                                OTHERS
                            val gridProfiles: ArrayList<GridProfilesResponse.ZalleRio> =
                                if (completeListWithFilters.containsKey(stateKey)) {
                                    completeListWithFilters[stateKey] ?: arrayListOf()
                                }
                                else {
                                    arrayListOf()
                                }
                            gridProfiles.add(zalleRio)
                            completeListWithFilters[stateKey] = gridProfiles
                        }
                    }
                }
            }
        }
        // The copy is cleared and refilled from the groups; HashMap iteration gives no fixed group
        // order here.
        filteredProfileModels.clear()
        val keys = completeListWithFilters.keys
        // A profile with several states is added once per state, so the result can be longer than
        // the input.
        for (key: String in keys) {
            completeListWithFilters[key]?.forEachIndexed { index, data ->
                val zalleRio = data.get()
                // Only the first profile of each group gets the header, e.g. "TX" for group key
                // "TX".
                if (index == 0) {
                    zalleRio.headerTitle = key.uppercase(Locale.ROOT)
                }
                filteredProfileModels.add(zalleRio)
            }
        }
        return filteredProfileModels
    }

    /**
     * Splits string with input delimiter and returns last string.
     * Returns null if string is null or exception occurs.
     */
    fun getFormattedEnsembleVersion(
        versionText: String?,
        delimiter: String
    ): String? {
        // Split does not throw for a non-empty delimiter; "1.2.3" with "." gives "3", and text
        // with no delimiter is returned whole.
        return try {
            versionText?.split(delimiter)?.lastOrNull()
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Returns [HomeOwnerWalkThroughAdapter.HomeOwnerWalkThroughItem] based on the site information
     * that will be shown on home owner walk through screen.
     */
    fun getHomeOwnerWalkThroughItems(
        isEnsemble: Boolean,
        isSunlightBackupSystem: Boolean,
        isSelreRoOnlySite: Boolean,
        isGridTiedSystem: Boolean
    ): List<HomeOwnerWalkThroughAdapter.HomeOwnerWalkThroughItem> {
        // Only an Ensemble site that is not grid tied takes the first list; sunlight backup only
        // affects that branch, EV charger only the other.
        return if (isEnsemble && isGridTiedSystem.not()) {

            getHomeOwnerWalkThroughItemsForEnsembleNonGridTied(isSunlightBackupSystem)

        } else {

            getHomeOwnerWalkThroughItemsForNonEnsembleOrGridTied(isSelreRoOnlySite)
        }
    }

    /**
     * Returns list of inverters for a particular site
     * On a multi envoy site only the inverters of the given envoy serial number are returned
     */
    fun getInvertersOnSite(systemData: EnSystem, currentEnvoySerialNumber: String): ArrayList<Inverter> {
        return arrayListOf<Inverter>().apply {
            // A null inverter list yields an empty result.
            systemData.inverters?.forEach { inverter ->
                if (isSingleEnvoy(systemData) || currentEnvoySerialNumber == inverter.getEnvoySerialNumber(systemData.arrays)) {
                    add(inverter)
                }
            }
        }
    }

    /**
     * Get the index of specific envoy inside system.multiEnvoyDeviceCount
     */
    fun getListIndexFromEnvoyIndex(system: EnSystem?, envoyIndex: Int): Int {
        // The returned value is the list position whose envoyId equals envoyIndex, not envoyIndex
        // itself.
        system?.multiEnvoyDeviceCount?.let { multiEnvoyDeviceCount ->
            for (i in multiEnvoyDeviceCount.indices) {
                if (multiEnvoyDeviceCount.getOrNull(i)?.envoyId == envoyIndex) {
                    return i
                }
            }
        }
        // -1 when the system, the list or a match is missing.
        return -1
    }
}
