/*
 * Handles the two taps on the storage arrays screen: position 0 reloads the arrays of the
 * fragment's current system, and position 1 opens the layout builder through the fragment.
 */
package com.dalvaza.installer.view.systems

import android.view.View

class StorageArraysClickListener(
    private val pos: Int,
    private val fragment: StorageArraysFragment,
) : View.OnClickListener {

    companion object {
        const val POS0 = 0
        const val POS1 = 1
    }

    override fun onClick(v: View?) {
        when (pos) {
            POS0 -> {
                // fetch the array data on error tap
                val system = fragment.system
                // With no system set the tap does nothing, and before onViewCreated the null view
                // model also skips the fetch.
                system?.let {
                    val systemId: Long = it.systemId
                    fragment.viewModel?.fetchArrays(systemId)
                }
            }
            POS1 -> {
                // open the layout builder screen
                fragment.launchLayoutBuilderActivity()
            }
        }
    }
}
