package com.dalvaza.installer.utils

import com.dalvaza.installer.R
import com.dalvaza.installer.core.data.envoy.Version
import com.dalvaza.installer.view.home.MainActivity
import com.google.android.material.bottomnavigation.BottomNavigationView

/**
 * App-wide helpers the screens and listeners call by the name AppUtil: tab navigation of the
 * running MainActivity, version comparison and fragment tags.
 */
object AppUtil {

    /** Selects [tab] in the bottom navigation of the running MainActivity, as a tap on it does. */
    fun navigateToTab(tab: MainActivity.Tab) {
        val activity = MainActivity.getInstance() ?: return
        val itemId = when (tab) {
            MainActivity.Tab.HOME -> R.id.navigation_systems
            MainActivity.Tab.SUPPORT, MainActivity.Tab.SUPPORT_NEW -> R.id.navigation_support
            MainActivity.Tab.DASHBOARD -> R.id.navigation_dashboard
            MainActivity.Tab.MENU -> R.id.navigation_menu
            MainActivity.Tab.SETTINGS -> R.id.navigation_settings
        }
        activity.findViewById<BottomNavigationView>(R.id.bottomNavView)?.selectedItemId = itemId
    }

    fun switchToTab(tab: MainActivity.Tab) = navigateToTab(tab)

    /** Compares two versions: negative when [version] is the lower one, 0 when equal, else positive. */
    fun compareVersions(version: String?, other: Version): Int = Version(version).compareTo(other)

    /** A fragment tag made of the class's simple name, [separator] and [id]. */
    fun buildClassTag(clazz: Class<*>, builder: StringBuilder, separator: String, id: Int): String =
        builder.append(clazz.simpleName).append(separator).append(id).toString()
}
