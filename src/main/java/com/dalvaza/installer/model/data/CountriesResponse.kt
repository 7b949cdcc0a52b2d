/*
 * Gson model of countries and their regions, with lookups that search the lists linearly and
 * return null when a list is null or nothing matches.
 */
package com.dalvaza.installer.model.data

import com.google.gson.annotations.SerializedName

data class CountriesResponse(
    @SerializedName("countries")
    val countries: List<Country>?
) {
    data class Country(
        @SerializedName("code")
        val code: String?,
        @SerializedName("name")
        val name: String?,
        @SerializedName("regions")
        val regions: List<Region>?
    ) {
        class Region(
            val code: String?,
            val name: String?
        )

        fun getRegion(currentState: String?): String? {
            /**
             * Matches a region by name and returns its code, the reverse of
             * getStateNameFromStateCode.
             */
            return regions?.find { it?.name == currentState }?.code
        }
    }

    /**
     * Matches by display name, and the first match wins if names repeat.
     */
    fun getCountry(currentCountry: String?): Country? {
        return countries?.find { it?.name == currentCountry }
    }

    /**
     * Matches the country by code rather than by name, then maps a region code to its name.
     */
    fun getStateNameFromStateCode(countryCode: String?, stateCode: String?): String? {
        return countries
            ?.find { countryCode == it?.code }
            ?.regions
            ?.find {
                stateCode == it?.code
            }?.name
    }
}
