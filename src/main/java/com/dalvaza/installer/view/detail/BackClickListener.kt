/*
 * Forwards any click to the hosting activity's back handling, and does nothing when the fragment
 * has no activity.
 */
package com.dalvaza.installer.view.detail

import com.dalvaza.installer.view.systems.daltenor.solrovo.SolrovoDetailFragment
import android.view.View

class BackClickListener (private val fragment: SolrovoDetailFragment, private val status: String) : View.OnClickListener {
    override fun onClick(v: View?) {
        fragment.activity?.onBackPressed()
    }
}
