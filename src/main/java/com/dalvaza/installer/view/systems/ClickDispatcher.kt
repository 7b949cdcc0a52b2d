/*
 * Routes clicks from the location search screen to its fragment, with the integer label chosen at
 * construction picking the action: 0 opens a result row's tagged Place, 1 goes back, 2 clears the
 * query and shows the recent places, 3 picks the current-location address. Other labels do
 * nothing.
 */
package com.dalvaza.installer.view.systems

import android.view.View

import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView

import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.Place
import com.dalvaza.installer.model.data.StructuredFormatting

class ClickDispatcher : View.OnClickListener {
    private val fragment: SystemsLocationSearchFragment
    private val label: Int

    constructor(
        label: Int,
        fragment: SystemsLocationSearchFragment
    ) {
        this.label = label
        this.fragment = fragment
    }

    override fun onClick(v: View?) {
        when (label) {
            // Clicks on rows whose tag is not a Place are ignored.
            0 -> when (v?.getTag()) {
                is Place -> {
                    fragment.navigateToSystemList((v.getTag() as Place))
                }
            }
            1 -> fragment.activity?.onBackPressed()
            2 -> {
                this.fragment.view?.findViewById<AppCompatEditText>(R.id.etSearch)?.setText("")
                this.fragment.setDataToAdapter(this.fragment.viewModel.recentSearchedPlaces.value, true)
            }
            3 -> {
                // selecting the current location address
                this.fragment.view?.findViewById<AppCompatTextView>(R.id.tvAddress)?.let {
                    val addresses: StructuredFormatting = StructuredFormatting(it.text.toString())
                    // A null description marks the current location, and passing false keeps it
                    // out of the stored recent searches.
                    val place: Place = Place(null, addresses)
                    this.fragment.navigateToSystemList(place, false)
                }
            }
        }
    }
}
