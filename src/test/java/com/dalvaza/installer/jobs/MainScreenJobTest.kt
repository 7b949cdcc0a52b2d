package com.dalvaza.installer.jobs

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.Screen
import com.dalvaza.installer.view.home.MainActivity
import com.dalvaza.installer.view.sitelisting.SystemsListFragment
import com.dalvaza.installer.view.systems.systemstatus.SystemStatusFragment

/** What the support and site jobs share: the screen on top of the main screen, its lists' rows, a site's hub. */
abstract class MainScreenJobTest : AppJobTest() {

    /** The screen on top of the main screen's active tab. */
    protected val MainActivity.top: Fragment get() = checkNotNull(activeTab.fragment.activeFragment) { "no screen on $activeTab" }

    /** Lets the app work until [done] holds (the cloud answers on other threads), for at most [seconds]. */
    protected fun waitFor(seconds: Int = 15, done: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000L
        while (!done() && System.currentTimeMillis() < end) idle(200)
    }

    /** Taps the row of [list] that shows [text]. */
    protected fun tapRow(list: RecyclerView, text: String) {
        tap(row(list) { text in texts(it) })
        idle(2000)
    }

    /** Opens the hub of the only site on the main screen's list, as a tap on its row does. */
    protected fun openHub(main: MainActivity): SystemStatusFragment {
        val sites = (main.top as SystemsListFragment).requireView().findViewById<RecyclerView>(R.id.rvSystemsList)
        var site: View? = null
        waitFor { site = rows(sites).firstNotNullOfOrNull { it.findViewById<View>(R.id.systemInfoLayout) }; site != null }
        tap(checkNotNull(site) { "no site on the list" })
        idle()
        val hub = main.top as SystemStatusFragment
        waitFor { hub.systemStatus.isNotEmpty() }
        return hub
    }

    /** The hub's row of the step that opens [screen]. */
    protected fun SystemStatusFragment.row(screen: Screen): View {
        val steps = requireView().findViewById<RecyclerView>(R.id.rv_status_list)
        val at = systemStatus.indexOfFirst { it.screen == screen }
        check(at >= 0) { "no $screen step in ${systemStatus.map { "${it.screen}:${it.state}" }}" }
        return row(steps, at)
    }
}
