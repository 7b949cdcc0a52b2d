/*
 * Click handler that opens the live details screen for the Encharge fragment's ensemble device.
 */
package com.dalvaza.installer.view.detail

import com.dalvaza.installer.view.systems.daltenor.encharge.EnchargeDetailFragment
import android.view.View
import com.dalvaza.installer.view.home.MainActivity

class LiveDetailsClickListener(private val fragment: EnchargeDetailFragment) : View.OnClickListener {
    /**
     * The MainActivity cast inside throws when the fragment is detached or hosted by another
     * activity.
     */
    override fun onClick(view: View?) {
            (fragment.activity as MainActivity).addFragment(
                EnsembleLiveDetailsFragment.newInstance(fragment.ensembleDevice),
                backToSeries = true,
                isForwardAnimationNeeded = true
            )

    }
}
