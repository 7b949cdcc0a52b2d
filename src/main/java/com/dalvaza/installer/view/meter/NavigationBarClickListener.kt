/*
 * On a navigation bar tap, runs the fragment's back handling, then switches to the systems tab
 * when the host activity is a MainActivity.
 */
package com.dalvaza.installer.view.meter

import android.view.View
import com.dalvaza.installer.view.home.MainActivity

class NavigationBarClickListener(private val fragment: MeterSelectionFragment, topBarTitle: String?,
                                 selectedTab: String?) : View.OnClickListener {
    override fun onClick(p0: View?) {
        fragment.onBackPressed()
        (fragment.activity as? MainActivity)?.gotoSystemsTab()
    }
}
