/*
 * Forwards clicks on array rows to ArraysFragment.onSelectEnvoyClick; kind 0 is used by the
 * assigned list and kind 1 by the unassigned list, both taking the same path, and other kinds
 * throw.
 */
package com.dalvaza.installer.view.systems

import android.view.View

class EnvoySelectClickListener(
    private val kind: Int,
    private val fragment: ArraysFragment,
) : View.OnClickListener {

    override fun onClick(view: View) {
        when (kind) {
            0 -> {
                val v = view
                fragment.onSelectEnvoyClick(v)
            }
            1 -> {
                val v2 = view
                fragment.onSelectEnvoyClick(v2)
            }
            else -> throw NullPointerException()
        }
    }
}
