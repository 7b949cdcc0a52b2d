/*
 * Singleton click listener that pushes a new LedStatusHelpFragment onto the home tab's stack with
 * a vertical slide, keeping back navigation.
 */
package com.dalvaza.installer.view.detail

import android.view.View
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.view.home.MainActivity

object LedHelpClickListener : View.OnClickListener {
    override fun onClick(view: View?) {
        MainActivity.Tab.HOME.fragment.addFragment(
            LedStatusHelpFragment(),
            backToSeries = true,
            isForwardAnimationNeeded = true,
            anim = Utility.Anim.SLIDE_VERTICAL
        )
    }
}
