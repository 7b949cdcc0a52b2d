/*
 * Wires the fragment's country, state and grid profile fields as picker-only inputs and attaches
 * the listeners that open their pickers. It must run after the fragment's view exists, since
 * requireView throws otherwise. The view constructor argument is not stored or used.
 */
package com.dalvaza.installer.view.systems

import com.dalvaza.installer.view.systems.systemdetails.EditSystemDetailsFragment

import android.view.View
import androidx.fragment.app.FragmentActivity
import com.dalvaza.installer.R
import com.dalvaza.installer.view.custom.CustomEditText

class SetupFieldsRunnable(
    val activity: FragmentActivity,
    val fragment: EditSystemDetailsFragment,
    view: View) : Runnable{
    override fun run() {
        // Clearing keyListener stops typing, so these fields get values only through the pickers.
        fragment.requireView().findViewById<CustomEditText>(R.id.etCountry).keyListener = null
        fragment.requireView().findViewById<CustomEditText>(R.id.etState).keyListener = null
        fragment.requireView().findViewById<CustomEditText>(R.id.etZalleRio).keyListener = null
        fragment.requireView().findViewById<CustomEditText>(R.id.etCountry).setOnClickListener(CountryClickListener(this))
        // Here 0 selects the state branch of OptionClickListener and 1 selects the grid profile
        // branch.
        fragment.requireView().findViewById<CustomEditText>(R.id.etState).setOnClickListener(OptionClickListener(0, this))
        fragment.requireView().findViewById<CustomEditText>(R.id.etZalleRio).setOnClickListener(OptionClickListener(1, this))
    }
}
