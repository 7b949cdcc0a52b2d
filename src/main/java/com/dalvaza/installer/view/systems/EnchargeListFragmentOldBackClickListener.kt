package com.dalvaza.installer.view.systems

import com.dalvaza.installer.view.systems.daltenor.encharge.EnchargeListFragmentOld

import android.view.View

/**
 * Handler class to handle click event for back navigation icon
 *
 * @property fragment The fragment in which click event is handled
 * */
internal class EnchargeListFragmentOldBackClickListener(private val fragment: EnchargeListFragmentOld, first: String, second: String):
    View.OnClickListener {

    /**
     * The first and second constructor arguments are not used; any strings can be passed.
     */
    override fun onClick(v: View?) {

        // On click of back navigation, move to previous screen
        fragment.activity?.onBackPressed()
    }
}
