package com.dalvaza.installer.jobs

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.content.DialogInterface
import android.location.LocationManager
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebView
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.Screen
import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.view.home.MainActivity
import com.dalvaza.installer.view.support.envoyreplacement.EnvoyReplacementFragment
import com.dalvaza.installer.view.support.envoyreplacement.ReturnReplaceWebActivity
import com.dalvaza.installer.view.support.rangetest.RangeTestFragment
import com.dalvaza.installer.view.support.systemrecovery.EnchargesDiscoveryFragment
import com.dalvaza.installer.view.support.systemrecovery.SystemRecoveryFragment
import com.dalvaza.installer.view.systems.daltenor.scan.SerialNumberActivity
import com.dalvaza.installer.view.adapter.SystemStatusAdapter
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import kotlinx.coroutines.runBlocking
import java.net.URL

/**
 * J20: on a commissioned site the hub's service row leads to return and replacement; installing a
 * replacement device opens the cloud's replacement page of that site, signed in.
 */
@RunWith(RobolectricTestRunner::class)
class ReplacementJobTest : SupportTabJobTest() {

    @Test
    fun replaceDeviceOpensTheSitesReplacementPage() {
        val siteId = cloud.addSystem(EMAIL, JsonParser.parseString("""{"system_name":"Oak Lane","stage":3}""").asJsonObject)
        val main = openMain()
        tap(openHub(main).row(Screen.SERVICE).findViewById<View>(R.id.layout_return))
        idle()
        tap(main.top.requireView().findViewById<View>(R.id.layoutReplaceDevice).findViewById<View>(R.id.btnDone))

        val web = next(main, ReturnReplaceWebActivity::class.java)
        val view = shadowOf(web.findViewById<WebView>(R.id.webView))
        waitFor { view.lastLoadedUrl != null }
        val page = view.lastLoadedUrl
        assertTrue(page, page.startsWith(cloud.url() + "systems/$siteId/install_replacement?"))
        val cookies = CookieManager.getInstance().getCookie(page).orEmpty()
        assertTrue(cookies, cookies.contains("_enlighten_4_session="))
    }
}

/** J20: the support tab's Replace envoy row opens the replacement steps. */
@RunWith(RobolectricTestRunner::class)
class ReplaceEnvoyJobTest : SupportTabJobTest() {

    @Test
    fun replaceEnvoyOpensItsSteps() {
        val main = openSupport()
        tapRow(main.top.requireView().findViewById(R.id.recylerview_support), main.getString(R.string.replace_envoy))
        assertNotNull(shown(main, EnvoyReplacementFragment::class.java))
    }
}

/** J20: two devices typed in on the range test's add-devices screen are saved and listed, one is edited, and the range test scans for them. */
@RunWith(RobolectricTestRunner::class)
class RangeTestJobTest : SupportTabJobTest() {

    @Test
    fun rangeTestDevicesAreSaved() {
        // The range test is offered in the Ensemble countries of the cloud's app configuration.
        val config = JsonParser.parseString(URL(cloud.url() + "app_config.json").readText()).asJsonObject
        config.add("ensemble_countries", JsonParser.parseString("""["US"]"""))
        cloud.putData("/app_config.json", config)
        val main = openSupport()
        tapRow(main.top.requireView().findViewById(R.id.recylerview_support), main.getString(R.string.range_test))
        tap(main.top.requireView().findViewById<View>(R.id.btNext))
        idle(2000)
        val rows = main.top.requireView().findViewById<RecyclerView>(R.id.rvRangeTestDevices)
        typeSerial(main, rows(rows)[0], "122334455661")
        typeSerial(main, rows(rows)[1], "122334455662")
        tap(main.top.requireView().findViewById<View>(R.id.btSave))
        idle(2000)
        tap(main.top.requireView().findViewById<View>(R.id.btNext))
        idle(2000)

        val added = main.top.requireView().findViewById<RecyclerView>(R.id.rvAddedDevices)
        waitFor { (added.adapter?.itemCount ?: 0) == 2 }
        assertEquals(listOf("122334455661", "122334455662"), rows(added).map { row -> texts(row).first { it.startsWith("1223") } })

        // A device edited online (its row's settings, then Edit) is stored through the view model.
        tap(rows(added)[1].findViewById<View>(R.id.iv_device_settings))
        idle()
        tap(main.top.requireView().findViewById<View>(R.id.tvOne))
        idle()
        typeSerial(main, rows(main.top.requireView().findViewById(R.id.rvRangeTestDevices))[0], "122334455663")
        tap(main.top.requireView().findViewById<View>(R.id.btSave))
        val stored = { runBlocking { DatabaseHelper.getInstance(main).rangeTestDao().getAllRangeTestDevices().orEmpty().map { it.serialNumber } } }
        waitFor { "122334455663" in stored() }
        assertTrue(stored().toString(), "122334455663" in stored())
        repeat(2) { main.onBackPressed(); idle() }

        // With location and Bluetooth on, Next opens the range test, which scans for the listed devices; none is in reach.
        shadowOf(main.application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        shadowOf(main.getSystemService(LocationManager::class.java)).setLocationEnabled(true)
        shadowOf(main.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        tap(main.top.requireView().findViewById<View>(R.id.btNext))
        idle()
        tap((ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE))
        idle(2000)
        val none = checkNotNull(shown(main, RangeTestFragment::class.java)).requireView().findViewById<View>(R.id.tvNoAvailableDevices)
        waitFor { none.visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, none.visibility)
    }

    /** Taps a device row's serial number and types [serial] on the serial number screen it opens. */
    private fun typeSerial(main: MainActivity, row: View, serial: String) {
        tap(row.findViewById<View>(R.id.et_serial_number))
        val asked = shadowOf(main).nextStartedActivityForResult
        val entry = Robolectric.buildActivity(SerialNumberActivity::class.java, asked.intent).setup().get()
        idle()
        type(entry.findViewById<EditText>(R.id.etSerialNumber), serial)
        tap(entry.findViewById<View>(R.id.bDone))
        shadowOf(main).receiveResult(asked.intent, shadowOf(entry).resultCode, shadowOf(entry).resultIntent)
        idle()
    }
}

/** J20: the hub's service row opens system recovery for the site. */
@RunWith(RobolectricTestRunner::class)
class SystemRecoveryJobTest : SupportTabJobTest() {

    @Test
    fun systemRecoveryOpensFromTheHub() {
        cloud.addSystem(EMAIL, JsonParser.parseString("""{"system_name":"Elm Road","stage":3}""").asJsonObject)
        val main = openMain()
        val steps = openHub(main).requireView().findViewById<RecyclerView>(R.id.rv_status_list)
        val service = row(steps) { steps.getChildViewHolder(it) is SystemStatusAdapter.ServiceViewHolder }
        val recovery = service.findViewById<View>(R.id.layout_system_recovery)
        assertEquals(View.VISIBLE, recovery.visibility)
        tap(recovery)
        idle()
        val screen = checkNotNull(shown(main, SystemRecoveryFragment::class.java)).requireView()

        // Ticked, Attempt black start asks for Bluetooth; once on, refresh starts the scan for the site's batteries, which no device answers.
        rows(screen.findViewById(R.id.rv_user_guide)).map { it.findViewById<View>(R.id.check_box) }.first { it.visibility == View.VISIBLE }.let(::tap)
        tap(screen.findViewById<View>(R.id.buttonAttemptBlackStart))
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.layoutBluetoothPermission).visibility)
        shadowOf(main.application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        shadowOf(main.getSystemService(LocationManager::class.java)).setLocationEnabled(true)
        shadowOf(main.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        tap(screen.findViewById<View>(R.id.refreshContainer))
        val scanner = shadowOf(BluetoothAdapter.getDefaultAdapter().bluetoothLeScanner)
        waitFor { scanner.scanCallbacks.isNotEmpty() }
        assertTrue(scanner.scanCallbacks.isNotEmpty())
        assertFalse(checkNotNull(shown(main, EnchargesDiscoveryFragment::class.java)).requireView().findViewById<View>(R.id.buttonContinue).isEnabled)
    }
}
