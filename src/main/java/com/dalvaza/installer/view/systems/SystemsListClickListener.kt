/*
 * Handles two kinds of clicks on the systems screen, chosen by the switch code given at
 * construction. The object must be a SystemsListFragment, because each case casts it and any other
 * type throws. Code 0 searches again with the trimmed search text; code 1 opens an empty
 * system-status screen. Any other code ignores the click.
 */
package com.dalvaza.installer.view.systems

import com.dalvaza.installer.view.systems.systemstatus.SystemStatusFragment

import android.view.View
import com.dalvaza.installer.R
import com.dalvaza.installer.utils.analytics.AnalyticsUtil
import com.dalvaza.installer.view.custom.ClearEditText
import com.dalvaza.installer.view.home.MainActivity
import timber.log.Timber

internal class SystemsListClickListener (private val switch: Int, private val `object`: Any) : View.OnClickListener{

    override fun onClick(view: View?) {
        when (switch) {
            // search with the text of the search field
            0 -> {
                (`object` as SystemsListFragment).viewModel.getSystems((`object`.requireView().findViewById<View>(R.id.etSearch) as ClearEditText).text.toString().trim(), false, `object`.selectedStage)
            }
            // start creating a new system
            1 -> {
                // With a host other than MainActivity, nothing is logged and no screen opens.
                if ((`object` as SystemsListFragment).activity is MainActivity) {
                    AnalyticsUtil.getInstance().logEvent(`object`.context,"add_new_system_tapped",null)
                    (`object`.activity as MainActivity).addFragment(SystemStatusFragment.newInstance(null, null), true, true)
                    Timber.i(`object`.javaClass.simpleName, "Create system process started")
                }
            }
        }
    }

}
