package com.dalvaza.installer.jobs

import android.app.AlertDialog
import android.content.DialogInterface
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.dalvaza.installer.R
import com.dalvaza.installer.view.home.MainActivity
import com.dalvaza.installer.view.sitelisting.SystemsListFragment
import com.dalvaza.installer.view.systems.systemdetails.EditSystemDetailsFragment
import com.dalvaza.installer.view.systems.systemdetails.SystemDetailsFragment
import com.dalvaza.installer.view.systems.systemstatus.SystemStatusFragment
import com.google.gson.JsonObject
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities

/** What the site jobs share: the sites on the main screen, a site's hub and its details form. */
abstract class SiteJobTest : AppJobTest() {

    /** The screen on top of the main screen's active tab. */
    protected val MainActivity.top: Fragment? get() = activeTab.fragment.activeFragment

    /** Lets the app run until [done] holds, for at most [millis]. */
    protected fun waitFor(millis: Long = 15000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + millis
        while (!done() && System.currentTimeMillis() < end) idle(200)
    }

    /** The names of the rows the site list shows. */
    protected fun shownSites(screen: Fragment): List<String> =
        rows(screen.requireView().findViewById(R.id.rvSystemsList)).mapNotNull { it.findViewById<TextView>(R.id.tvSystemName)?.text?.toString() }

    /** The title the hub shows. */
    protected val SystemStatusFragment.title: String
        get() = requireView().findViewById<View>(R.id.tb_system_status).findViewById<TextView>(R.id.tvHeader).text.toString()

    /** Taps the site named [name] in the site list and waits for its hub to show it. */
    protected fun openSite(main: MainActivity, name: String): SystemStatusFragment {
        val list = main.top as SystemsListFragment
        waitFor { name in shownSites(list) }
        tap(row(list.requireView().findViewById(R.id.rvSystemsList)) { it.findViewById<TextView>(R.id.tvSystemName)?.text?.toString() == name }
            .findViewById<View>(R.id.systemInfoLayout))
        idle(1000)
        val hub = main.top as SystemStatusFragment
        waitFor { hub.title == name && hub.systemStatus.isNotEmpty() }
        return hub
    }

    /** From the hub: the system details step, its edit button, and the details form with the site's name changed. */
    protected fun editSiteName(main: MainActivity, hub: SystemStatusFragment, name: String): EditSystemDetailsFragment {
        tap(rows(hub.requireView().findViewById(R.id.rv_status_list))[0])
        idle(1000)
        tap((main.top as SystemDetailsFragment).requireView().findViewById<View>(R.id.tv_edit))
        idle(2000)
        val form = main.top as EditSystemDetailsFragment
        type(form.requireView().findViewById<EditText>(R.id.etSysName), name)
        return form
    }

    /** Back from the screens above the hub until [done] holds; the details form asks before it closes: yes. */
    protected fun backUntil(main: MainActivity, done: () -> Boolean) {
        repeat(4) {
            if (done()) return
            val asks = main.top is EditSystemDetailsFragment
            main.onBackPressed()
            idle(1000)
            if (asks) (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).let(::tap).also { idle(1000) }
        }
    }

    /** The phone loses (false) or gets back (true) its Wi-Fi internet, as the app reads it before each cloud call. */
    protected fun online(on: Boolean) {
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        val capabilities = ShadowNetworkCapabilities.newInstance()
        if (on) shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        if (on) shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
    }
}
