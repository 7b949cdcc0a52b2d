/*
 * On click, builds a new DeviceCountFragment and gives it the source fragment's system, then has
 * MainActivity add it on the HOME tab. Nothing happens if the fragment's activity is null or is
 * not a MainActivity.
 */
package com.dalvaza.installer.view.systems

import com.dalvaza.installer.view.systems.daltenor.DeviceAndArrayFragment
import com.dalvaza.installer.view.systems.daltenor.devicecount.DeviceCountFragment

import android.view.View

import com.dalvaza.installer.view.home.MainActivity

class DeviceCountNavigationClickListener(
    private val fragment: DeviceAndArrayFragment,
    ssid: String,
    ssidPassword: String
) : View.OnClickListener {
    override fun onClick(view: View) {
        val containerFragment: MainActivity? =
            fragment.activity as? MainActivity

        if (containerFragment != null) {
            val deviceCountFragment = DeviceCountFragment()
            deviceCountFragment.system = fragment.system
            containerFragment.addFragment(
                deviceCountFragment,
                true,
                true,
                MainActivity.Tab.HOME
            )
        }
    }
}
