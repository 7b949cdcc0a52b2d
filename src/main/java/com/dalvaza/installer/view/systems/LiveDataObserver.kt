/*
 * Feeds LiveData updates into the search fragment's list: label 0 shows search results and label 1
 * shows recent searches, and both hide the search progress bar first. Other labels ignore the
 * update.
 */
package com.dalvaza.installer.view.systems

import android.view.View
import android.widget.ProgressBar

import androidx.lifecycle.Observer

import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.Place

class LiveDataObserver : Observer<Any?> {
    private val fragment: SystemsLocationSearchFragment
    val label: Int

    constructor(
        label: Int,
        fragment: SystemsLocationSearchFragment
    ) {
        this.label = label
        this.fragment = fragment
    }

    override fun onChanged(it: Any?) {
        when (label) {
            // The cast is unchecked; a null list passes through to setDataToAdapter, which then
            // only hides the results label.
            0 -> (it as List<Place>?).let { places ->
                this.fragment.view?.findViewById<ProgressBar>(
                    R.id.pbLocationSearch
                )?.visibility = View.GONE
                fragment.setDataToAdapter(places, false)
            }
            1 ->
                (it as List<Place>?).let { places ->
                    this.fragment.view?.findViewById<ProgressBar>(
                        R.id.pbLocationSearch
                    )?.visibility = View.GONE
                    this.fragment.setDataToAdapter(places, true)
                }
        }
    }
}
