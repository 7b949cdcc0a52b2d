package com.dalvaza.installer.jobs

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.location.LocationManager
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalvaza.installer.R
import com.dalvaza.installer.view.home.MainActivity
import com.dalvaza.installer.view.systems.daltenor.scan.SerialNumberActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.JsonParser
import com.squareup.picasso.PicassoProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.URL

/**
 * From the support tab the installer opens the cases, writes a new case for one of the sites found by
 * its name and submits it; the support server holds the case and the app shows its number, then the case's
 * details show its site, status and date.
 */
@RunWith(RobolectricTestRunner::class)
class SupportJobTest : SupportTabJobTest() {

    @Test
    fun newCaseReachesTheSupportServer() {
        val siteId = cloud.addSystem(EMAIL, JsonParser.parseString("""{"system_name":"Maple Street","stage":3}""").asJsonObject)
        val main = openSupport()
        tapRow(main.top.requireView().findViewById(R.id.recylerview_support), main.getString(R.string.support_cases))
        tap(main.top.requireView().findViewById<View>(R.id.fabCreateCase))
        idle()
        val form = main.top.requireView()
        type(form.findViewById<EditText>(R.id.etSiteName), "Maple")
        val found = form.findViewById<RecyclerView>(R.id.recylerviewSiteName)
        waitFor { (found.adapter?.itemCount ?: 0) > 0 }
        tapRow(found, "Maple Street")
        type(form.findViewById<EditText>(R.id.etSubject), "Gateway offline")
        type(form.findViewById<EditText>(R.id.etCaseDescription), "The gateway stopped reporting.")
        tap(form.findViewById<View>(R.id.btnSubmitCase))
        val shown = form.findViewById<TextView>(R.id.caseNumber)
        waitFor { shown.text.isNotEmpty() }

        val case = cloud.supportCases().single()
        assertEquals(siteId.toString(), case.get("site_id").asString)
        assertEquals("Gateway offline", case.get("subject").asString)
        assertEquals(case.get("case_number").asString, shown.text.toString())

        // Back on the cases, the new case's details show its site, status and date.
        tap(form.findViewById<View>(R.id.btnCaseDone))
        idle()
        main.onBackPressed()
        idle()
        tapRow(main.top.requireView().findViewById(R.id.recylerview_support), main.getString(R.string.support_cases))
        val cases = main.top.requireView().findViewById<RecyclerView>(R.id.rvCasesList)
        waitFor { (cases.adapter?.itemCount ?: 0) > 0 }
        tapRow(cases, shown.text.toString())
        val details = main.top.requireView()
        waitFor { value(details, R.id.layoutCaseStatus).isNotEmpty() }
        assertEquals("Maple Street", value(details, R.id.layoutSiteName))
        assertEquals(main.getString(R.string.submitted), value(details, R.id.layoutCaseStatus))
        val date = value(details, R.id.layoutDate)
        assertTrue(date, date.matches(Regex("\\d{2} \\w{3} \\d{4}")))
    }

    /** The value of a case detail row. */
    private fun value(details: View, id: Int): String = details.findViewById<View>(id).findViewById<TextView>(R.id.tvValue).text.toString()
}

/** The contact screen shows its ways of contact, and the video library lists the videos of the app's configuration. */
@RunWith(RobolectricTestRunner::class)
class SupportContentJobTest : SupportTabJobTest() {

    @Test
    fun contactAndVideosShowTheirContent() {
        val config = JsonParser.parseString(URL(cloud.url() + "app_config.json").readText()).asJsonObject
        config.add("video_library", JsonParser.parseString(
            """{"videos_list":[{"title":"Installing the gateway","url":"https://www.youtube.com/watch?v=abc","tag":"gateway","language":["en"]}]}"""))
        cloud.putData("/app_config.json", config)
        // On a device Picasso's provider hands it the app's context; Robolectric starts no providers.
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        val main = openSupport()
        tapRow(main.top.requireView().findViewById(R.id.recylerview_support), main.getString(R.string.support_contact))
        assertTrue(texts(main.top.requireView()).contains(main.getString(R.string.write_to_us)))
        main.onBackPressed()
        idle()
        tapRow(main.top.requireView().findViewById(R.id.recylerview_support), main.getString(R.string.support_video_library))
        val videos = main.top.requireView().findViewById<RecyclerView>(R.id.rvVideoList)
        assertEquals(listOf("Installing the gateway"), rows(videos).flatMap { texts(it) }.filter { it.isNotEmpty() })
    }
}

/** Feedback from the menu reaches the cloud and the success screen shows. */
@RunWith(RobolectricTestRunner::class)
class FeedbackJobTest : SupportTabJobTest() {

    @Test
    fun feedbackReachesTheCloud() {
        val main = openMain()
        val tabs = main.findViewById<BottomNavigationView>(R.id.bottomNavView)
        waitFor { tabs.menu.size() > 0 }
        tabs.selectedItemId = R.id.navigation_menu
        idle()
        tap(MainActivity.Tab.MENU.fragment.requireView().findViewById<View>(R.id.tvMenuFeedback))
        idle()
        val form = main.top.requireView()
        type(form.findViewById<EditText>(R.id.etSubject), "Scanner")
        type(form.findViewById<EditText>(R.id.etDescription), "The scanner is slow.")
        tap(form.findViewById<View>(R.id.btSubmit))
        waitFor { form.findViewById<View>(R.id.layoutFeedbackSuccess).visibility == View.VISIBLE }

        val sent = cloud.posted().single { it.get("path").asString == "feedback" }.getAsJsonObject("body")
        assertEquals("The scanner is slow.", sent.get("message").asString)
        assertEquals(View.VISIBLE, form.findViewById<View>(R.id.layoutFeedbackSuccess).visibility)
    }
}

/** The support jobs start on the support tab. */
abstract class SupportTabJobTest : MainScreenJobTest() {

    /** The main screen with its support tab open. */
    protected fun openSupport(): MainActivity {
        val main = openMain()
        val tabs = main.findViewById<BottomNavigationView>(R.id.bottomNavView)
        waitFor { tabs.menu.size() > 0 }
        tabs.selectedItemId = R.id.navigation_support
        idle()
        return main
    }

    /** Taps a device row's serial number and types [serial] on the serial number screen it opens. */
    protected fun typeSerial(main: MainActivity, row: View, serial: String) {
        tap(row.findViewById<View>(R.id.et_serial_number))
        val asked = shadowOf(main).nextStartedActivityForResult
        val entry = Robolectric.buildActivity(SerialNumberActivity::class.java, asked.intent).setup().get()
        idle()
        type(entry.findViewById<EditText>(R.id.etSerialNumber), serial)
        tap(entry.findViewById<View>(R.id.bDone))
        shadowOf(main).receiveResult(asked.intent, shadowOf(entry).resultCode, shadowOf(entry).resultIntent)
        idle()
    }

    /** Location and Bluetooth allowed and on, as the range test asks. */
    protected fun bluetoothOn(main: MainActivity) {
        shadowOf(main.application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        shadowOf(main.getSystemService(LocationManager::class.java)).setLocationEnabled(true)
        shadowOf(main.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
    }
}
