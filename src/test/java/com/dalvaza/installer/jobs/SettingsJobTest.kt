package com.dalvaza.installer.jobs

import android.app.AlertDialog
import android.content.DialogInterface
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalvaza.installer.R
import com.dalvaza.installer.view.home.MainActivity
import com.dalvaza.installer.view.login.LoginActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.concurrent.TimeUnit

/** Settings with the user's profile, version history, logout. */
@RunWith(RobolectricTestRunner::class)
class SettingsJobTest : AppJobTest() {

    /** Settings shows the cloud profile; the version history lists the Android releases; logout ends the cloud session and returns to sign-in. */
    @Test
    fun settingsVersionHistoryAndLogout() {
        cloud.putData("/version_history.json", JsonParser.parseString(
            """[{"version":"3.34.3","platform":["android"],"date":"2026-11-01"},{"version":"3.34.2","platform":["ios"]}]"""
        ))
        val main = openMain()
        val nav = main.findViewById<BottomNavigationView>(R.id.bottomNavView)
        nav.selectedItemId = R.id.navigation_settings
        idle(2000)
        val settings = MainActivity.Tab.SETTINGS.fragment.requireView()
        assertEquals("Test Installer", settings.findViewById<TextView>(R.id.tvProfileName).text.toString().trim())
        assertEquals("Test Solar", settings.findViewById<TextView>(R.id.tvCompany).text.toString())

        nav.selectedItemId = R.id.navigation_menu
        idle()
        val menu = MainActivity.Tab.MENU.fragment.requireView()
        tap(menu.findViewById<TextView>(R.id.tvMenuLegal))
        idle()
        val items = menu.findViewById<RecyclerView>(R.id.recylerview_support)
        tap(items.findViewHolderForAdapterPosition(0)!!.itemView)
        idle(2000)
        assertEquals(1, menu.findViewById<RecyclerView>(R.id.rvVersionHistory).adapter?.itemCount)

        tap(menu.findViewById<TextView>(R.id.tvMenuLogout))
        idle()
        tap((ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE))
        idle(2000)
        assertFalse(prefs.isLoggedIn)
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component?.className)
        assertTrue(generateSequence { cloud.server().takeRequest(0, TimeUnit.SECONDS) }
            .any { it.path == "/logout" && it.getHeader("cookie")?.contains("_enlighten_4_session=") == true })
    }
}
