/*
 * Builds country choices from the fragment's loaded countries data and shows them in a bottom
 * sheet, preselecting the current country when one is set. As a suspend function, the list is
 * built on the caller's dispatcher and only the dialog work is switched to the main thread.
 */
package com.dalvaza.installer.view.systems.systemdetails

import com.dalvaza.installer.R
import com.dalvaza.installer.utils.DialogUtils
import com.dalvaza.installer.view.custom.BottomOptionsSheet
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CountryListLoader(
    private val fragment: EditSystemDetailsFragment
) {
    suspend fun execute() {
        val countryList = ArrayList<BottomOptionsSheet.OptionItem>()
        val localCountries = fragment.countriesData?.countries ?: ArrayList()
        for (country in localCountries) {
            // Null entries are skipped; a missing name or code becomes an empty string.
            country?.let {
                val cpOption =
                    BottomOptionsSheet.OptionItem(it.name ?: "", it.code ?: "")
                countryList.add(cpOption)
            }
        }
        // No sheet is shown when no countries are loaded or every entry was null.
        if (countryList.isNotEmpty()) {
            withContext(Dispatchers.Main) {
                val currentCountryName = fragment.currentCountry
                val currentCountryCode = fragment.currentCountryCode
                // A default item exists only when currentCountry is non-null.
                var currentDefaultItem =
                    currentCountryName?.let {
                        BottomOptionsSheet.OptionItem(currentCountryName, currentCountryCode)
                    }
                DialogUtils.showBottomSheet(
                    fragment.requireActivity().supportFragmentManager,
                    fragment.getString(R.string.select_country),
                    currentDefaultItem,
                    countryList,
                    2,
                    fragment
                )
            }
        }
    }
}
