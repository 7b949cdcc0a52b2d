/*
 * Click handler that sends a back press to the Encharge fragment's activity; it does nothing once
 * the fragment is detached.
 */
package com.dalvaza.installer.view.detail

import com.dalvaza.installer.view.systems.daltenor.encharge.EnchargeDetailFragment
import android.view.View

class NavBackClickListener(private val fragment: EnchargeDetailFragment, s: String) :
    View.OnClickListener {
    override fun onClick(view: View?) {
        fragment.activity?.onBackPressed()
    }
}
