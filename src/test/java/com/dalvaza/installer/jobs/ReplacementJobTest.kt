package com.dalvaza.installer.jobs

import android.Manifest
import android.content.Context
import android.content.DialogInterface
import android.location.LocationManager
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.Screen
import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.standin.BatteryStandIn
import com.dalvaza.installer.standin.GatewayStandIn
import com.dalvaza.installer.standin.RangeTesterStandIn
import com.dalvaza.installer.view.custom.BottomOptionsSheet
import com.dalvaza.installer.view.custom.BottomRangeTestSheet
import com.dalvaza.installer.view.home.MainActivity
import com.dalvaza.installer.view.support.braledex.ReplaceEnsembleDeviceFragment
import com.dalvaza.installer.view.support.envoyreplacement.EnvoyReplacementFragment
import com.dalvaza.installer.view.support.envoyreplacement.ReturnReplaceWebActivity
import com.dalvaza.installer.view.support.rangetest.RangeTestFragment
import com.dalvaza.installer.view.support.systemrecovery.EnchargesDiscoveryFragment
import com.dalvaza.installer.view.support.systemrecovery.StartBlackstartFragment
import com.dalvaza.installer.view.support.systemrecovery.SystemRecoveryFragment
import com.dalvaza.installer.view.adapter.SystemStatusAdapter
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import kotlinx.coroutines.runBlocking
import java.net.URL

/**
 * On a commissioned site the hub's service row leads to return and replacement; installing a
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

/** The support tab's Replace envoy row opens the replacement steps. */
@RunWith(RobolectricTestRunner::class)
class ReplaceEnvoyJobTest : SupportTabJobTest() {

    @Test
    fun replaceEnvoyOpensItsSteps() {
        val main = openSupport()
        tapRow(main.top.requireView().findViewById(R.id.recylerview_support), main.getString(R.string.replace_envoy))
        assertNotNull(shown(main, EnvoyReplacementFragment::class.java))
    }
}

/** Two devices typed in on the range test's add-devices screen are saved and listed, one is edited, and the range test scans for them. */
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
        bluetoothOn(main)
        tap(main.top.requireView().findViewById<View>(R.id.btNext))
        idle()
        tap((ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE))
        idle(2000)
        val none = checkNotNull(shown(main, RangeTestFragment::class.java)).requireView().findViewById<View>(R.id.tvNoAvailableDevices)
        waitFor { none.visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, none.visibility)
    }
}

/**
 * A range test of two devices from the support tab to its saved result. The gateway's range tester (the
 * coordinator) and a battery's are found by the scan and connected; the configuration fails while the battery's
 * tester takes no setting and passes once it does; discovery finds both, the range test measures their link, and the
 * result, assigned to a site, reaches the cloud.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [SleepingSystemClock::class])
class RangeTestRunJobTest : RangeTestTabJobTest() {

    @Test
    fun rangeTestResultReachesTheCloud() {
        val (main, siteId) = listTwoTesters()

        // The gateway's and the battery's testers are on beside the phone; the battery's takes no setting yet.
        bluetoothOn(main)
        RangeTesterStandIn("122334455661", "00:13:A2:20:00:01", "password", -48).placeInReach()
        val battery = RangeTesterStandIn("122334455662", "00:13:A2:20:00:02", "password", -61).apply { placeInReach(); answering(false) }
        val start = selectBothFound(main)
        tap(start)
        var alert: android.app.AlertDialog? = null
        val failed = main.getString(R.string.failed_to_configure_devices)
        waitFor(30) { alert = ShadowAlertDialog.getLatestAlertDialog()?.takeIf { it.isShowing && shadowOf(it).message == failed }; alert != null }
        assertNotNull("configuration failure not reported", alert)
        tap(alert!!.getButton(DialogInterface.BUTTON_POSITIVE))

        battery.answering(true)
        tap(start)
        waitFor(90) { start.text == main.getString(R.string.start_range_test) }
        tap(start)
        var result: AlertDialog? = null
        waitFor(180) { result = (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.findViewById<View>(R.id.llResultSuccessful) != null }; result != null }
        val dialog = checkNotNull(result) { "no range test result" }
        assertEquals(main.getString(R.string.range_test_successful), dialog.findViewById<TextView>(R.id.tvRangeTestResult)!!.text.toString())
        assignToBirchHill(main, dialog)
        waitFor { cloud.posted().any { it.get("path").asString == "systems/$siteId/range_testing" } }

        val sent = cloud.posted().single { it.get("path").asString == "systems/$siteId/range_testing" }.getAsJsonObject("body")
        val link = sent.getAsJsonArray("range_test").single().asJsonObject
        assertEquals(listOf("-61", "0"), listOf(link.get("rssi").asString, link.get("per").asString))
        assertTrue(sent.get("is_success").asBoolean)
        // The screen reports the save, offering to start over.
        val startOver = { ShadowAlertDialog.getLatestAlertDialog()?.takeIf { it.isShowing }?.getButton(DialogInterface.BUTTON_POSITIVE)?.text }
        waitFor { startOver() == main.getString(R.string.start_over) }
        assertEquals(main.getString(R.string.start_over), startOver())
    }
}

/**
 * Two range tests in a row: the first is assigned to a site; Assign on the second's result, with no site picked
 * there, saves nothing to the first test's site.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [SleepingSystemClock::class])
class RangeTestSecondResultJobTest : RangeTestTabJobTest() {

    @Test
    fun aSecondResultIsNotSavedToTheFirstSite() {
        val (main, siteId) = listTwoTesters()
        bluetoothOn(main)
        RangeTesterStandIn("122334455661", "00:13:A2:20:00:01", "password", -48).placeInReach()
        RangeTesterStandIn("122334455662", "00:13:A2:20:00:02", "password", -61).placeInReach()
        val start = selectBothFound(main)
        tap(start)
        waitFor(90) { start.text == main.getString(R.string.start_range_test) }
        val saves = { cloud.posted().count { it.get("path").asString == "systems/$siteId/range_testing" } }
        fun result(after: AlertDialog?): AlertDialog {
            tap(start)
            var found: AlertDialog? = null
            waitFor(180) { found = (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it !== after && it.isShowing && it.findViewById<View>(R.id.llResultSuccessful) != null }; found != null }
            return checkNotNull(found) { "no range test result" }
        }
        val first = result(null)
        assignToBirchHill(main, first)
        waitFor { saves() == 1 && ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        assertEquals(1, saves())
        // The screen's report of the save is put away with Back, and the range test runs again.
        ShadowAlertDialog.getLatestAlertDialog().onBackPressed()
        idle()
        tap(result(first).getButton(DialogInterface.BUTTON_POSITIVE))
        waitFor(10) { saves() > 1 }
        assertEquals(1, saves())
    }
}

/**
 * System recovery of a storage site's two batteries, from the hub: both are found in reach and show their state of
 * charge; the one at 0% can't be selected; the other is recovered through the black start, as the result lists.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [SleepingSystemClock::class])
class SystemRecoveryJobTest : SupportTabJobTest() {

    @Test
    fun aBatteryIsRecoveredThroughTheBlackStart() {
        cloud.addSystem(EMAIL, site("Elm Road").apply {
            addProperty("stage", 3)
            add("envoys", JsonParser.parseString("""[{"serial_number":"$GATEWAY","part_number":"800-00654-r08"}]"""))
            add("encharges", JsonParser.parseString("""[{"serial_number":"$CHARGED","part_number":"830-01760-r37"},
                {"serial_number":"$EMPTY","part_number":"830-01760-r37"}]"""))
            add("encharge", JsonParser.parseString("""[{"envoy_serial_number":"$GATEWAY","encharge_serial_numbers":["$CHARGED","$EMPTY"]}]"""))
        })
        // The batteries are on beside the phone, with the password the app gives batteries.
        val charged = BatteryStandIn(CHARGED, "00:13:A2:20:00:11", "030609", 40, -55).apply { placeInReach() }
        val empty = BatteryStandIn(EMPTY, "00:13:A2:20:00:12", "030609", 0, -60).apply { placeInReach() }
        val main = openMain()
        val steps = openHub(main).requireView().findViewById<RecyclerView>(R.id.rv_status_list)
        tap(row(steps) { steps.getChildViewHolder(it) is SystemStatusAdapter.ServiceViewHolder }.findViewById<View>(R.id.layout_system_recovery))
        idle()
        val screen = checkNotNull(shown(main, SystemRecoveryFragment::class.java)).requireView()
        val attempt = screen.findViewById<View>(R.id.buttonAttemptBlackStart)
        assertFalse(attempt.isEnabled)
        rows(screen.findViewById(R.id.rv_user_guide)).map { it.findViewById<View>(R.id.check_box) }.first { it.visibility == View.VISIBLE }.let(::tap)
        assertTrue(attempt.isEnabled)
        tap(attempt)
        bluetoothOn(main)
        tap(screen.findViewById<View>(R.id.refreshContainer))
        idle()

        // The scan finds both.
        val discovery = checkNotNull(shown(main, EnchargesDiscoveryFragment::class.java)).requireView()
        val found = discovery.findViewById<TextView>(R.id.buttonContinue)
        waitFor { found.isEnabled }
        idle()
        assertEquals(List(2) { main.getString(R.string.communicating) }, rows(discovery.findViewById(R.id.rvEncharges)).map { it.findViewById<TextView>(R.id.tvStatus).text.toString() })
        tap(found)
        idle()

        // Their states of charge are read; the battery at 0% can't be selected, the other one can.
        val blackstart = checkNotNull(shown(main, StartBlackstartFragment::class.java)).requireView()
        val batteries = blackstart.findViewById<RecyclerView>(R.id.rvEncharges)
        fun battery(serial: String) = row(batteries) { texts(it).any { text -> text.endsWith(serial) } }
        val soc = { serial: String -> battery(serial).findViewById<TextView>(R.id.tvSoc).text.toString() }
        waitFor(60) { ShadowAlertDialog.getLatestAlertDialog()?.isShowing != true }
        assertEquals(listOf("${main.getString(R.string.soc)} 40%", "${main.getString(R.string.soc)} NA"), listOf(soc(CHARGED), soc(EMPTY)))
        val start = blackstart.findViewById<TextView>(R.id.buttonContinue)
        tap(battery(EMPTY).findViewById<View>(R.id.ivSystemSelected))
        assertFalse(start.isEnabled)
        tap(battery(CHARGED).findViewById<View>(R.id.ivSystemSelected))
        tap(start)

        // The black start's commands, the reset, and the reading after the reboot: the result lists the battery as recovered.
        var result: List<String> = emptyList()
        waitFor(330) { result = ShadowAlertDialog.getLatestAlertDialog()?.takeIf { it.isShowing }?.let { texts(it.window!!.decorView) }.orEmpty(); CHARGED in result }
        assertEquals(listOf(CHARGED, "Success"), result.dropWhile { it != CHARGED }.take(2))
        assertFalse(EMPTY in result)
        assertTrue(charged.recovered())
        assertFalse(empty.recovered())
    }

    private companion object {
        const val GATEWAY = "122334455667"
        const val CHARGED = "482211000111"
        const val EMPTY = "482211000112"
    }
}

/**
 * Replacing an Ensemble device of a site with one IQ Battery (Ensemble 3): picking its battery controller (BMCC)
 * as the device type offers the site's battery as the old device.
 */
@RunWith(RobolectricTestRunner::class)
class ReplaceEnsembleDeviceJobTest : SupportTabJobTest() {

    @Test
    fun theOldDeviceIsTheSitesBattery() {
        val config = JsonParser.parseString(URL(cloud.url() + "app_config.json").readText()).asJsonObject
        config.add("scan_info", JsonParser.parseString("""{"encharge":[{"part_num":"830-01760-r37","product":"ENCHARG_IQ5P"}]}"""))
        cloud.putData("/app_config.json", config)
        cloud.addSystem(EMAIL, site("Ash Court").apply {
            addProperty("stage", 3)
            addProperty("exp_encharge_count", 1)
            add("envoys", JsonParser.parseString("""[{"serial_number":"$GATEWAY","part_number":"800-00654-r08"}]"""))
            add("encharges", JsonParser.parseString("""[{"serial_number":"$BATTERY","part_number":"830-01760-r37"}]"""))
            add("encharge", JsonParser.parseString("""[{"envoy_serial_number":"$GATEWAY","encharge_serial_numbers":["$BATTERY"]}]"""))
        })
        // The phone is on the site's gateway, with location allowed and on.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        shadowOf(app.getSystemService(LocationManager::class.java)).apply { setLocationEnabled(true); setProviderEnabled(LocationManager.GPS_PROVIDER, true) }
        cloud.setAbFeature("ITK_Allow_Entrez_Support", true)
        val gateway = GatewayStandIn(GATEWAY, "800-00654-r08", "D8.2.4264").apply { startHttps(); trustTokensOf(cloud) }
        app.getSharedPreferences("dev_pref", Context.MODE_PRIVATE).edit()
            .putBoolean("override_ip", true).putString("envoy_ip", gateway.hostPort()).putString("envoy_serial", GATEWAY).commit()
        val main = openMain()
        tap(openHub(main).row(Screen.SERVICE).findViewById<View>(R.id.layout_return))
        idle(5000)
        tap(main.top.requireView().findViewById<View>(R.id.layoutReplaceEnsembleDevice).findViewById<View>(R.id.btnDone))
        idle(2000)

        val screen = checkNotNull(shown(main, ReplaceEnsembleDeviceFragment::class.java)).requireView()
        tap(screen.findViewById<View>(R.id.etDeviceType))
        idle()
        val sheet = main.supportFragmentManager.fragments.last { it is BottomOptionsSheet<*> }.requireView()
        tap(row(sheet.findViewById<RecyclerView>(R.id.rvOptions)) { main.getString(R.string.bmcc_battery_controller) in texts(it) })
        sheet.findViewById<View>(R.id.tvDone).takeIf { it.isShown }?.let(::tap)
        idle()
        assertEquals(BATTERY, screen.findViewById<TextView>(R.id.etOldDevice).text.toString())
    }

    private companion object {
        const val GATEWAY = "122334455667"
        const val BATTERY = "482211000111"
    }
}

/** The range test jobs: two testers listed on the support tab's range test, found and assigned to a site. */
abstract class RangeTestTabJobTest : SupportTabJobTest() {

    /** Lists the two testers' serials on the range test of the support tab; returns the main screen and the installer's site. */
    protected fun listTwoTesters(): Pair<MainActivity, Long> {
        val config = JsonParser.parseString(URL(cloud.url() + "app_config.json").readText()).asJsonObject
        config.add("ensemble_countries", JsonParser.parseString("""["US"]"""))
        cloud.putData("/app_config.json", config)
        val siteId = cloud.addSystem(EMAIL, JsonParser.parseString("""{"system_name":"Birch Hill","stage":3}""").asJsonObject)
        val main = openSupport()
        tapRow(main.top.requireView().findViewById(R.id.recylerview_support), main.getString(R.string.range_test))
        tap(main.top.requireView().findViewById<View>(R.id.btNext))
        idle(2000)
        val rows = main.top.requireView().findViewById<RecyclerView>(R.id.rvRangeTestDevices)
        typeSerial(main, row(rows, 0), "122334455661")
        typeSerial(main, row(rows, 1), "122334455662")
        tap(main.top.requireView().findViewById<View>(R.id.btSave))
        idle(2000)
        tap(main.top.requireView().findViewById<View>(R.id.btNext))
        idle(2000)
        return main to siteId
    }

    /** Opens the range test with the testers in reach, selects both found ones and returns its start button. */
    protected fun selectBothFound(main: MainActivity): TextView {
        tap(main.top.requireView().findViewById<View>(R.id.btNext))
        idle()
        tap((ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE))
        idle(2000)
        val screen = checkNotNull(shown(main, RangeTestFragment::class.java)).requireView()
        val available = screen.findViewById<RecyclerView>(R.id.rvAvailableDevices)
        waitFor { (available.adapter?.itemCount ?: 0) == 2 }
        listOf("122334455662", "122334455661").forEach { serial -> tap(row(available) { serial in texts(it) }.findViewById<View>(R.id.cl_device_details_container)); idle() }
        return screen.findViewById(R.id.btStartRangeTest)
    }

    /** Picks the site "Birch Hill" in a result [dialog] and taps Assign. */
    protected fun assignToBirchHill(main: MainActivity, dialog: AlertDialog) {
        tap(dialog.findViewById<View>(R.id.llAssignSystemSpinner)!!)
        idle(2000)
        val sites = checkNotNull(shown(main, BottomRangeTestSheet::class.java)).requireView().findViewById<RecyclerView>(R.id.rvOptions)
        waitFor { (sites.adapter?.itemCount ?: 0) > 0 }
        tap(row(sites) { texts(it).any { name -> name.startsWith("Birch Hill") } })
        idle()
        tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE))
    }
}
