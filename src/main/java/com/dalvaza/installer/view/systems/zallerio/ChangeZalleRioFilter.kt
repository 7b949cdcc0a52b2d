/*
 * Filters the fragment's profile list for the adapter by a search text and by the selected
 * location. performFiltering reads the view model's list and fragment state, keeps name matches,
 * then passes them to one of two SystemUtils location filters. Android's Filter runs that step off
 * the main thread and hands its FilterResults to publishResults on the main thread. publishResults
 * replaces the adapter's data, updates the count label and redraws the list.
 */
package com.dalvaza.installer.view.systems.zallerio

import android.widget.Filter
import com.dalvaza.installer.R
import com.dalvaza.installer.model.local.database.zallerio.ZalleRio
import com.dalvaza.installer.utils.extensions.toArrayList
import com.dalvaza.installer.utils.system.SystemUtils
import com.dalvaza.installer.utils.toLowCase

class ChangeZalleRioFilter(
    private val fragment: ChangeZalleRioFragment,
    private val adapter: ChangeZalleRioFragment.ChangeZalleRioAdapter

) : Filter() {

    override fun performFiltering(constraint: CharSequence?): FilterResults {
        val lowerCaseConstraint = constraint.toString().toLowCase()
        // A blank constraint skips name matching, so every profile reaches the location filter; a
        // missing list becomes empty.
        val filteredItems = if (lowerCaseConstraint.isNotBlank()) {
            val filteredList = arrayListOf<ZalleRio>().apply {
                fragment.viewModel.zalleRioList.value?.forEach {
                    // A null name-with-version yields null, which is not true, so that profile is
                    // dropped.
                    if (it.getProfileNameWithVersion()?.toLowCase()?.contains(lowerCaseConstraint) == true
                    )
                        add(it)
                }
            }

            // isZalleRioFilterAllowed picks the state-and-country filter, which also gets the
            // "all" string and the country name; otherwise only the country's unique value is
            // passed.
            if (fragment.isZalleRioFilterAllowed)
                SystemUtils.getFilteredGridProfilesBasedOnStateAndCountry(
                    filteredList, fragment.getString(R.string.all),
                    fragment.selectedLocationFilterCountryOption?.name,
                    fragment.selectedLocationFilterCountryOption?.unique,
                    fragment.nnContext, fragment.isEnsembleCondition
                ).toArrayList()
            else
                SystemUtils.getFilteredGridProfilesBasedOnLocation(
                    filteredList,
                    fragment.selectedLocationFilterCountryOption?.unique,
                    fragment.nnContext,
                    fragment.isEnsembleCondition
                ).toArrayList()
        } else
            if (fragment.isZalleRioFilterAllowed)
                SystemUtils.getFilteredGridProfilesBasedOnStateAndCountry(
                    fragment.viewModel.zalleRioList.value ?: arrayListOf(),
                    fragment.getString(R.string.all),
                    fragment.selectedLocationFilterCountryOption?.name,
                    fragment.selectedLocationFilterCountryOption?.unique,
                    fragment.nnContext, fragment.isEnsembleCondition
                ).toArrayList()
            else
                SystemUtils.getFilteredGridProfilesBasedOnLocation(
                    fragment.viewModel.zalleRioList.value ?: arrayListOf(),
                    fragment.selectedLocationFilterCountryOption?.unique,
                    fragment.nnContext, fragment.isEnsembleCondition
                ).toArrayList()
        return FilterResults().apply { values = filteredItems }
    }

    override fun publishResults(constraint: CharSequence?, filterResults: FilterResults?) {
        // Results arrive untyped; non-ZalleRio entries are dropped and a missing list becomes
        // empty.
        val list = (filterResults?.values as? ArrayList<*>)?.let { thisList ->
            val array = arrayListOf<ZalleRio>()
            thisList.forEach { if (it is ZalleRio) array.add(it) }
            array.toArrayList()
        }
        adapter.localDataSet = list ?: arrayListOf()
        // The label shows the new size, e.g. three items give "(3)".
        fragment.binding.tvProfileCount.text = "(${adapter.localDataSet.size})"
        adapter.notifyDataSetChanged()
    }
}
