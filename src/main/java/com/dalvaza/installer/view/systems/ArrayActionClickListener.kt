/*
 * Handles clicks for ArraysFragment, chosen by kind: 0 refetches the arrays for the fragment's
 * system in its current move-micros mode, 1 opens the array builder, and other kinds throw.
 */
package com.dalvaza.installer.view.systems

import android.view.View

class ArrayActionClickListener(
    private val kind: Int,
    private val fragment: ArraysFragment,
) : View.OnClickListener {

    override fun onClick(view: View) {
        when (kind) {
            0 -> {
                fragment.system?.systemId?.let { systemId ->
                    fragment.viewModel?.fetchArrays(systemId, fragment.isMoveMicros)
                }
            }
            1 -> {
                fragment.launchArrayBuilderActivity()
            }
            else -> throw NullPointerException()
        }
    }
}
