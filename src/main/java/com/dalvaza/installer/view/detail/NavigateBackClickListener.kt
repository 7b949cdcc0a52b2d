/*
 * Sends a click to the host activity's back handling and does nothing when no activity is
 * attached.
 */
package com.dalvaza.installer.view.detail

import com.dalvaza.installer.view.systems.daltenor.torrilia.TorriliaDetailFragment
import android.view.View

class NavigateBackClickListener(private val owner: TorriliaDetailFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        owner.activity?.onBackPressed()
    }
}
