package com.dalvaza.installer.utils.system

import android.content.Context
import com.dalvaza.installer.model.data.devices.Extender
import com.dalvaza.installer.model.local.database.zallerio.ZalleRio
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.utils.appendVersion
import com.dalvaza.installer.utils.toLowCase
import com.dalvaza.installer.utils.toUpCase
import timber.log.Timber

object SystemUtils {

    /**
     * Returns the number of extenders that have a serial number
     */
    fun getExtenderCount(extenders: List<Extender?>?): Int {
        // A null list counts as zero extenders.
        extenders ?: return 0
        // Null entries and extenders with a null serial number are not counted.
        return extenders.filter { it?.serialNumber != null }.size
    }

    /**
     * Returns ZalleRio list grouped per state
     */
    fun getFilteredGridOnState(
        profiles: List<ZalleRio?>,
        searchString: String?
    ): MutableList<ZalleRio?> {
        val gridProfiles: MutableList<ZalleRio?> = ArrayList(profiles)
        val map = hashMapOf<String, ArrayList<ZalleRio>>()
        for (profile in gridProfiles) {
            // Apply search filter if provided
            if (!searchString.isNullOrEmpty()) {
                // A null profile or a null versioned name makes this false, not true, so those
                // entries are not skipped here. A null profile is dropped by the state check
                // below.
                if (profile?.profileNameWithVersion?.lowercase()?.contains(searchString.lowercase()) == false) continue
            }
            val state = profile?.stateNames?.dataset ?: continue
            // The header is cleared on the input object, and only the converted copies get a
            // header set.
            profile.headerTitle = null
            if (state.isNotEmpty()) {
                for (dstate in state) {
                    dstate?.let {
                        // An empty state string is grouped under "Others", the same group as a
                        // profile with an empty state list. A whitespace-only string trims to an
                        // empty key.
                        val key = if (it.isNotEmpty()) it.trim().uppercase() else "Others"
                        val localList = map.getOrPut(key) { ArrayList() }
                        localList.add(profile)
                    }
                }
            } else {
                // If no state is selected show 'Others'
                val localList = map.getOrPut("Others") { ArrayList() }
                localList.add(profile)
            }
        }
        gridProfiles.clear()
        // HashMap order is unspecified, so the state groups come out in no fixed order.
        for (key in map.keys) {
            val mapValues = map[key] ?: continue
            for (index in mapValues.indices) {
                // Each listed item is converted from the grouped profile, so a profile under
                // several states appears once per state with its own header.
                val pr = ZalleRio.Companion.convert(mapValues[index])
                if (index == 0) {
                    // Header title only on the first entry of each state
                    pr.headerTitle = key.uppercase()
                }
                gridProfiles.add(pr)
            }
        }
        return gridProfiles
    }

    fun getFilteredGridProfilesBasedOnLocation(
        profiles: List<ZalleRio?>,
        countryName: String?,
        context: Context?,
        isEnsembleCondition: Boolean,
        isZalleRioSelected: Boolean,
    ): MutableList<ZalleRio> {
        val filteredProfilesBasedOnLocation: ArrayList<ZalleRio> =
            ArrayList()
        val stateMap = HashMap<String, ArrayList<ZalleRio>>()
        val countryMap = HashMap<String, ArrayList<ZalleRio>>()
        val unfilteredMap = HashMap<String, ArrayList<ZalleRio>>()
        val countriesResponse =
            NetworkUtility.fetchCountries(context)
        val countries = countriesResponse?.countries

        // Filter profiles based on ensemble condition
        val filteredProfiles = if (isEnsembleCondition) {
            // Keep only Ensemble compatible profiles when ensemble condition is true
            Timber.i("Ensemble only which can include whb profiles")
            profiles.filter { it?.isEnsemble1Compatible == true }
        } else {
            // Exclude profiles whose name contains 'WHB' or is missing when ensemble condition is false
            Timber.i("No WHB but can include ensemble profiles and others")
            // A null profile or a null name fails the check, so it is dropped along with WHB
            // names. The match is case-sensitive.
            profiles.filter { it?.name?.contains("WHB") == false }
        }
        val profilesWithVersion: ArrayList<ZalleRio> = ArrayList()
        filteredProfiles.forEach {
            // Profiles that appendVersion maps to null are left out of every group.
            val profile: ZalleRio? = appendVersion(it)
            profile?.let { localProfile ->
                profilesWithVersion.add(localProfile)
            }
        }
        profilesWithVersion.forEach { zalleRio ->
            zalleRio.headerTitle = null

            // Check for valid states and countries
            val validStateNames : List<String>? = zalleRio.stateNames?.dataset
                ?.filterNotNull()
                ?.filter { it.isNotBlank() }
            val validCountryNames : List<String>? = zalleRio.countries?.dataset
                ?.filterNotNull()
                ?.filter { it.isNotBlank() }
            // Add to the "Others" map if both state and country lists exist but hold no valid entries
            val isAddedToOthers =
                validStateNames?.isEmpty() == true && validCountryNames?.isEmpty() == true
            if (isAddedToOthers) {
                unfilteredMap.getOrPut("Others") { ArrayList() }.add(zalleRio)
            }

            val isPartialMatchAdded: Boolean =
                if (validStateNames.isNullOrEmpty() || isAddedToOthers) false
                else {
                    var addedToStateMap = false
                    validStateNames.forEach { stateName ->
                        val key = toUpCase(stateName.trim().toString()) ?: ""
                        stateMap.getOrPut(key) { ArrayList() }.add(zalleRio)
                        addedToStateMap = true
                    }
                    addedToStateMap
                }

            // Only add to country map if state values are empty and countries have values
            if (!isAddedToOthers && !isPartialMatchAdded && validStateNames?.isEmpty() == true && validCountryNames != null) {
                validCountryNames.forEach { countryName ->
                    val realname = countries?.find { it?.name?.isNotBlank() == true && it?.code?.let { code -> toLowCase(code) } == toLowCase(countryName) }?.name
                    realname?.let {
                        val key = toUpCase(realname.trim().toString())
                        key?.let {
                            countryMap.getOrPut(key) { ArrayList() }.add(zalleRio)
                        }
                    }
                }
            }
        }

        // Process states
        for (key in stateMap.toSortedMap().keys) {
            val profilesList = stateMap[key]
            profilesList?.sortedBy { it.name }?.forEachIndexed { index, zalleRio ->
                val pr = ZalleRio.convert(zalleRio)
                // When a profile is selected, every row carries the header, not only the first row
                // of each group.
                if (isZalleRioSelected || index == 0) {
                    // A null countryName prints as "null" in the header, for example "null, CA".
                    pr.headerTitle = "${countryName?.let { toUpCase(it) }}, ${toUpCase(key)}"
                }
                filteredProfilesBasedOnLocation.add(pr)
            }
        }

        // Process countries
        countryMap.toSortedMap().forEach { (key, value) ->
            value.sortedBy { it.name }.forEachIndexed { index, zalleRio ->
                val pr = ZalleRio.convert(zalleRio)
                if (isZalleRioSelected || index == 0) pr.headerTitle = toUpCase(key)
                filteredProfilesBasedOnLocation.add(pr)
            }
        }

        // Process others
        for (key in unfilteredMap.keys) {
            val mapValues = unfilteredMap[key]
            mapValues?.sortedBy { it.name }?.forEachIndexed { index, zalleRio ->
                val pr = ZalleRio.convert(zalleRio)
                if (isZalleRioSelected || index == 0) pr.headerTitle = toUpCase(key)
                filteredProfilesBasedOnLocation.add(pr)
            }
        }
        return filteredProfilesBasedOnLocation
    }

}
