/*
 * Returns the active tab to the system status screen, then opens the device and array screen for
 * the current site. The tab's container fragment pops its child back stack one entry at a time. It
 * stops once the active fragment is null or is a SystemStatusFragment.
 */
package com.dalvaza.installer.view.systems.provision

import androidx.fragment.app.FragmentActivity
import com.dalvaza.installer.utils.service.SiteDataManager
import com.dalvaza.installer.view.home.MainActivity
import com.dalvaza.installer.view.systems.daltenor.DeviceAndArrayFragment
import com.dalvaza.installer.view.systems.systemstatus.SystemStatusFragment
import timber.log.Timber

internal class ShowDeviceAndArrayAction(private val activity: FragmentActivity) : () -> Unit {
    override fun invoke() {
        (activity as? MainActivity)?.let { mainActivity ->
            val containerFragment = mainActivity.activeTab.fragment
            // An IllegalStateException from popping, such as one raised after state was saved, is
            // logged, and the new screen is still added.
            try {
                with(containerFragment) {
                    // Pop back to the system status screen
                    while (activeFragment?.takeIf { it !is SystemStatusFragment } != null) {
                        // Each pop must change activeFragment, or the loop would not end.
                        childFragmentManager.popBackStackImmediate()
                    }
                }
            } catch (e: IllegalStateException) {
                Timber.e(e)
                Timber.e("Exception : ${e.localizedMessage}")
            }

            mainActivity.addFragment(
                fragment = DeviceAndArrayFragment.newInstance(SiteDataManager.getInstance().site, false),
                isReplace = true
            )
        }
    }
}
