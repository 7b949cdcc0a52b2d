/*
 * Forwards any click to the hosting activity's back handling, doing nothing when the fragment has
 * no activity.
 */
package com.dalvaza.installer.view.envoy

import com.dalvaza.installer.view.systems.selrobex.SelroBexFragment
import android.view.View

internal class NavigateBackClickListener(private val fragment: SelroBexFragment) :
    View.OnClickListener {

    override fun onClick(v: View?) {
        fragment.activity?.onBackPressed()
    }
}
