/*
 * Shows the name of the place the user picked as a toolbar header title, with a localized fallback
 * when the place has no main text.
 */
package com.dalvaza.installer.view.sitelisting

import android.text.TextUtils
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.Place

internal class SystemsListFragmentNavigationHeaderClickListener(
    private val fragment: SystemsListFragment
) : OnPlaceSelectedListener {
    override fun onPlaceSelected(place: Place) {
        fragment.binding.tbHome.addHeaderTitles(
            if (TextUtils.isEmpty(place.structuredFormatting.mainText)) {
                fragment.getString(
                    R.string.unknown_location
                )
            } else {
                place.structuredFormatting.mainText.toString()
            }
        )
    }
}
