package com.dalvaza.installer.jobs

import android.content.Context
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import com.dalvaza.installer.R
import com.dalvaza.installer.utils.NativeClass
import com.dalvaza.installer.view.dev.AllAbGatingFlagsActivity
import com.dalvaza.installer.view.dev.DevModeActivity
import com.dalvaza.installer.view.dev.ShowLogActivity
import com.dalvaza.installer.view.home.MainActivity
import com.dalvaza.installer.view.systems.daltenor.scan.SerialNumberActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Developer mode from the settings screen, the A/B flags, the day's log, a gateway password, a developer setting saved. */
@RunWith(RobolectricTestRunner::class)
class DevModeJobTest : AppJobTest() {

    /**
     * Six taps on the version open developer mode; its flags list shows the cloud's flags; View logs lists the day's log;
     * Generate password shows the password of a typed gateway serial; Done saves the gateway override.
     */
    @Test
    fun developerMode() {
        cloud.setAbFeature("ITK_Allow_IQ8D_Support", true)
        val main = openMain()
        main.findViewById<BottomNavigationView>(R.id.bottomNavView).selectedItemId = R.id.navigation_settings
        idle(2000)
        val version = MainActivity.Tab.SETTINGS.fragment.requireView().findViewById<View>(R.id.tvToolkitVersion)
        repeat(6) { tap(version) }
        val dev = next(main, DevModeActivity::class.java)

        tap(dev.findViewById<View>(R.id.btn_show_all_ab_gated_flags))
        val flags = next(dev, AllAbGatingFlagsActivity::class.java)
        assertTrue(flags.abGatedFeaturesList.value.contains(Pair("ITK_Allow_IQ8D_Support", true)))

        tap(dev.findViewById<View>(R.id.btn_view_logs))
        val logs = next(dev, ShowLogActivity::class.java).also { idle(1000) }
        assertTrue("the day's log is listed", logs.findViewById<TextView>(R.id.logView).text.isNotEmpty())

        tap(dev.findViewById<View>(R.id.layout_serial).findViewById<View>(R.id.et_serial_number))
        val asked = shadowOf(dev).nextStartedActivityForResult.intent
        val entry = Robolectric.buildActivity(SerialNumberActivity::class.java, asked).setup().get().also { idle() }
        entry.findViewById<EditText>(R.id.etSerialNumber).apply { type(this, "122334455667") }.onEditorAction(EditorInfo.IME_ACTION_DONE)
        shadowOf(dev).receiveResult(asked, shadowOf(entry).resultCode, shadowOf(entry).resultIntent)
        tap(dev.findViewById<View>(R.id.btn_generate_password))
        assertEquals(NativeClass.emupwGetMobilePasswd("122334455667", "installer"), dev.findViewById<TextView>(R.id.tv_password).text.toString())

        tap(dev.findViewById<View>(R.id.switch_override_ip))
        type(dev.findViewById<EditText>(R.id.et_envoy_ip), "127.0.0.1:8443")
        tap(dev.findViewById<View>(R.id.tvOne))
        val devPrefs = app.getSharedPreferences("dev_pref", Context.MODE_PRIVATE)
        assertTrue(devPrefs.getBoolean("override_ip", false))
        assertEquals("127.0.0.1:8443", devPrefs.getString("envoy_ip", null))
        assertTrue(dev.isFinishing)
    }

}
