/*
 * Finds the country whose code matches the system's address country in the fragment's loaded
 * country list and stores its display name in the fragment. It then stores the name of the
 * matching region (state) within that country. If the country has no regions, the stored state is
 * cleared instead.
 */
package com.dalvaza.installer.view.systems

import com.dalvaza.installer.view.systems.systemdetails.EditSystemDetailsFragment

import com.dalvaza.installer.model.data.CountriesResponse
import com.dalvaza.installer.model.data.EnSystem

class CountryRegionUpdater(private val fragment: EditSystemDetailsFragment, private val system: EnSystem) {
    fun update() {
        // A null countriesData becomes an empty list, so the loop runs zero times and neither
        // currentCountry nor currentState is touched.
        val countries = fragment.countriesData?.countries ?: ArrayList<CountriesResponse.Country>()
        for (c in countries) {
            if (c != null && c.code == system.address?.country) {
                fragment.currentCountry = c.name
                val regions = c.regions
                // This is true only for a non-null, non-empty list; null or empty regions take the
                // else branch. If no region code matches, currentState keeps its previous value.
                if (regions?.isEmpty() == false) {
                    for (r in c.regions ?: ArrayList<CountriesResponse.Country.Region>()) {
                        if (r?.code == system.address?.state) {
                            fragment.currentState = r?.name
                            break
                        }
                    }
                } else {
                    fragment.currentState = null
                }
            }
        }
    }
}
