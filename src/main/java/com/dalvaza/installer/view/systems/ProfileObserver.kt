/*
 * Copies the country from each emitted profile's company details onto the fragment, possibly null,
 * then refreshes the owner type text.
 */
package com.dalvaza.installer.view.systems

import com.dalvaza.installer.view.systems.systemdetails.EditSystemDetailsFragment

import androidx.lifecycle.Observer

import com.dalvaza.installer.model.data.Profile

class ProfileObserver(private val fragment: EditSystemDetailsFragment) : Observer<Profile> {
    override fun onChanged(it: Profile) {
        fragment.country = it.companyDetails?.country
        fragment.updateOwnerTypeTextView()
    }
}
