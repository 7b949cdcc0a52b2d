package com.dalvaza.installer.view.detail

import android.view.View

internal class NavigationBackClickListener(
    private val detail: MicroInverterDetailFragment,
    title: String?
) : View.OnClickListener {
    /**
     * title is unused; this only delegates to the activity's back handling.
     */
    override fun onClick(v: View?) {
        detail.activity?.onBackPressed()
    }
}
