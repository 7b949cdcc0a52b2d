/*
 * Handles a country picked from the bottom options sheet by syncing the country code picker view,
 * storing the option's sub value as the fragment's phone code and re-running the warning check.
 */
package com.dalvaza.installer.view.systems.systemdetails

import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.PhoneCodeCountryOption
import com.dalvaza.installer.view.custom.BottomOptionsSheet
import com.dalvaza.installer.view.custom.CountryCodePicker
import timber.log.Timber

class CountryCodeSelectionListener(
    private val fragment: EditSystemDetailsFragment
) : BottomOptionsSheet.BottomOptionsSelected<PhoneCodeCountryOption> {
    override fun onBottomOptionsSelected(
        requestType: Int,
        option: PhoneCodeCountryOption?,
        position: Int
    ) {
        Timber.d("Bottom option selected ")
        // A null option is ignored entirely.
        option?.let {
            // The picker is updated only when the option carries a unique value; the phone code
            // and warning check still run without it.
            it.unique?.let { unique ->
                fragment.requireView().findViewById<CountryCodePicker>(R.id.countryCodePicker)
                    .setFromCountryIso(unique)
            }
            fragment.countryPhoneCode = it.sub
            fragment.checkAndShowWarning()
        }
    }
}
