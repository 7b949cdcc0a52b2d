/*
 * Handles taps on the system details screen, with the integer given at construction picking the
 * action. A value of 0 goes back through the hosting activity. A value of 1 logs an analytics
 * event and opens the edit screen for the fragment's current system inside the home tab, but only
 * when the host is MainActivity.
 */
package com.dalvaza.installer.view.systems

import com.dalvaza.installer.view.systems.systemdetails.EditSystemDetailsFragment

import android.view.View
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.analytics.AnalyticsUtil
import com.dalvaza.installer.view.home.MainActivity

class SystemDetailsClickListener(private val forView: Int, private val details: SystemDetailsFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (forView) {
            0 -> {
                details.activity?.onBackPressed()
            }
            1 -> {
                AnalyticsUtil.getInstance().logEvent(details.context, "systemDetails_edit_tapped", null)
                if (details.activity is MainActivity) {
                    val mainActivity = details.activity as MainActivity
                    val enSystem = details.enSystem
                    // Pops the home tab's top child entry first. It then reuses any edit fragment
                    // already registered under its class name in the activity's manager, and
                    // otherwise creates one for enSystem.
                    MainActivity.Tab.HOME.getFragment().childFragmentManager.popBackStack()
                    MainActivity.Tab.HOME.getFragment().addFragment(
                        mainActivity.supportFragmentManager.findFragmentByTag(EditSystemDetailsFragment::class.java.simpleName) ?: EditSystemDetailsFragment.newInstance(enSystem),
                        true,
                        true,
                        Utility.Anim.FADE_IN_LTR
                    )
                }
            }
        }
    }
}
