package com.dalvaza.installer.jobs

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.dalvaza.installer.R
import com.dalvaza.installer.standin.GatewayStandIn
import com.dalvaza.installer.view.home.MainActivity
import com.dalvaza.installer.view.sitelisting.SystemsListFragment
import com.dalvaza.installer.view.systems.daltenor.encharge.IQBatteryPhaseValidationFragment
import com.dalvaza.installer.view.systems.ixrolia.IxroLiaFragment
import com.dalvaza.installer.view.systems.microvalidation.MicroInverterValidationFragment
import com.dalvaza.installer.view.systems.microvalidation.MicroInverterValidationListFragment
import com.dalvaza.installer.view.systems.rates.TariffAndStorageFragment
import com.dalvaza.installer.view.systems.rates.StorageModeEditorActivity
import com.dalvaza.installer.view.systems.rates.TariffEditorActivity
import com.dalvaza.installer.view.systems.systemstatus.SystemStatusFragment
import com.dalvaza.installer.view.systems.validation.ValidationFragment
import com.dalvaza.installer.view.systems.summary.EnvoySummaryFragment
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.itextpdf.text.pdf.PdfReader
import com.itextpdf.text.pdf.parser.PdfTextExtractor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.net.URL

/** The hub's validation row opens validation, which shows the meters of the gateway the phone is on. */
@RunWith(RobolectricTestRunner::class)
class ValidationJobTest : HubStepsJobTest() {

    @Test
    fun validationShowsTheGatewaysMeters() {
        val gateway = gatewayOfThePhone()
        // The production meter was switched on at the gateway; consumption stays off.
        val meters = gateway.get("ivp/meters").asJsonArray
        meters[0].asJsonObject.addProperty("state", "enabled")
        gateway.put("ivp/meters", meters)
        cloud.addSystem(EMAIL, site("Meter Site"))
        try {
            val main = openMain()
            openHubRow(main, "Meter Site", "Validation")
            val validation = main.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }
                .filterIsInstance<ValidationFragment>().singleOrNull()
            assertNotNull("validation opened", validation)
            idle(5000)
            val shownTexts = texts(validation!!.requireView().findViewById(R.id.rv_validation_list))
            // Each meter row shows its name and, beside it, the state the gateway reported.
            assertEquals(": Enabled", shownTexts[shownTexts.indexOf("Production meter") + 1])
            assertEquals(": Disabled", shownTexts[shownTexts.indexOf("Consumption meter") + 1])
        } finally {
            gateway.shutdown()
        }
    }
}

/**
 * The phone turns while the validation's list of microinverters is shown: the system recreates the main screen, which
 * comes back on the site list instead of crashing on the rebuilt list.
 */
@RunWith(RobolectricTestRunner::class)
class MicroListRecreateJobTest : HubStepsJobTest() {

    @Test
    fun mainScreenComesBackFromTheMicroinverterList() {
        val gateway = gatewayOfThePhone()
        // The site's microinverter, whose production its gateway reports.
        cloud.addSystem(EMAIL, site("Micro Site").apply {
            add("inverters", JsonParser.parseString("""[{"serial_number":"482301234567","part_number":"800-01391-r02","envoy_serial_number":"$SERIAL"}]"""))
        })
        gateway.put("api/v1/production/inverters", JsonParser.parseString("""[{"serialNumber":"482301234567","devType":1,"lastReportWatts":240}]"""))
        try {
            val main = openMain()
            openHubRow(main, "Micro Site", "Validation")
            tap(rowWith(shown(main, ValidationFragment::class.java)!!.requireView().findViewById(R.id.rv_validation_list), app.getString(R.string.microinverter_validation_optional)))
            idle(3000)
            tap(shown(main, MicroInverterValidationFragment::class.java)!!.requireView().findViewById<View>(R.id.ListOfMicroinverters))
            idle(3000)
            assertNotNull("microinverter list shown", shown(main, MicroInverterValidationListFragment::class.java))
            assertNotNull("site list shown", shown(recreated(main), SystemsListFragment::class.java))
        } finally {
            gateway.shutdown()
        }
    }
}

/**
 * On a rest-of-world site: the validation's IQ Battery phase check, with the gateway detecting three batteries on
 * phase 1 and one on phase 2, marks the three on the crowded phase as the imbalance.
 */
@RunWith(RobolectricTestRunner::class)
class BatteryPhaseValidationJobTest : HubStepsJobTest() {

    @Test
    fun unevenPhasesMarkTheCrowdedPhasesBatteries() {
        val gateway = gatewayOfThePhone()
        cloud.setAbFeature("ITK_ROW_Phase_Validation", true)
        // The cloud's app configuration, with Australia among the rest-of-world countries.
        val config = JsonParser.parseString(URL(cloud.url() + "app_config.json").readText()).asJsonObject
        config.add("solrovo_r3_3_phase_countries", JsonParser.parseString("""["AU"]"""))
        cloud.putData("/app_config.json", config)
        // Three batteries put on L1 and one on L2, with the system controller, all on the gateway.
        val phases = mapOf("482211000121" to 1, "482211000122" to 1, "482211000123" to 1, "482211000124" to 2)
        cloud.addSystem(EMAIL, site("Phase Site").apply {
            add("address", JsonParser.parseString("""{"city":"Perth","country":"AU"}"""))
            add("encharges", JsonArray().apply { phases.forEach { (serial, phase) -> add(JsonParser.parseString(
                """{"serial_number":"$serial","part_number":"830-01760-r37","reporting_envoy":"$SERIAL","phase":"${if (phase == 1) "L1(A)" else "L2(B)"}"}""")) } })
            add("encharge", JsonArray().apply { add(JsonObject().apply {
                addProperty("envoy_serial_number", SERIAL)
                add("encharge_serial_numbers", JsonArray().apply { phases.keys.forEach(::add) })
            }) })
            add("solrovos", JsonParser.parseString("""[{"serial_number":"$SOLROVO","reporting_envoy":"$SERIAL"}]"""))
            add("solrovo", JsonParser.parseString("""[{"envoy_serial_number":"$SERIAL","solrovo_serial_numbers":["$SOLROVO"]}]"""))
        })
        // The system controller is paired; the gateway's phase test ends with each battery found on the phase it was put on.
        gateway.put("ivp/zb/pairing_status", JsonParser.parseString("""{"serial_nums":[{"device_type":17,"serial_num":"$SOLROVO","state":4}]}"""))
        gateway.put("ivp/ensemble/device_list", JsonObject().apply {
            add("devices", JsonArray().apply {
                add(JsonParser.parseString("""{"device_type":17,"serial_number":"$SOLROVO","status":"connected","auto_der_status":5}"""))
                phases.forEach { (serial, phase) -> add(JsonParser.parseString(
                    """{"device_type":13,"serial_number":"$serial","status":"connected","dev_info":{"DER_Index":$phase}}""")) }
            })
        })
        try {
            val main = openMain()
            openHubRow(main, "Phase Site", "Validation")
            val validation = shown(main, ValidationFragment::class.java)
            assertNotNull("validation opened", validation)
            tap(rowWith(validation!!.requireView().findViewById(R.id.rv_validation_list), app.getString(R.string.iq_battery_phase_validation)))
            idle(3000)
            val check = shown(main, IQBatteryPhaseValidationFragment::class.java)
            assertNotNull("phase validation opened", check)
            // Validate: the gateway runs its phase test and the app reads where it found each battery.
            tap(check!!.requireView().findViewById<View>(R.id.btnPhaseValidation))
            idle(8000)
            val list = check.requireView().findViewById<RecyclerView>(R.id.rvPhaseValidation)
            val pink = ContextCompat.getColor(app, R.color.light_pink_50)
            val marked = phases.keys.filter { (rowWith(list, it).background as? ColorDrawable)?.color == pink }
            assertEquals(phases.filterValues { it == 1 }.keys.toList(), marked)
        } finally {
            gateway.shutdown()
        }
    }

    private companion object {
        const val SOLROVO = "482255667788"
    }
}

/** The post-commissioning screen's tariff step opens the tariff editor page of the site. */
@RunWith(RobolectricTestRunner::class)
class TariffJobTest : HubStepsJobTest() {

    @Test
    fun tariffStepOpensTheSitesTariffEditor() {
        val id = cloud.addSystem(EMAIL, site("Tariff Site"))
        val main = openMain()
        openHubRow(main, "Tariff Site", "Post commissioning")
        openStep(main, app.getString(R.string.tarrif))
        val tariff = shown(main, TariffAndStorageFragment::class.java)
        assertNotNull("tariff and storage shown", tariff)
        tap(tariff!!.requireView().findViewById<View>(R.id.btTariffEditor))
        idle(1000)
        val editor = next(main, TariffEditorActivity::class.java)
        idle(3000)
        val url = shadowOf(editor.findViewById<WebView>(R.id.webView)).lastLoadedUrl
        assertTrue("$url", url.startsWith(cloud.url()) && url.contains("tariff?siteId=$id&"))
    }
}

/** The tariff screen of a battery site shows its storage modes and opens their editor. */
@RunWith(RobolectricTestRunner::class)
class StorageModeJobTest : HubStepsJobTest() {

    @Test
    fun batterySiteOpensItsStorageModes() {
        cloud.addSystem(EMAIL, batterySite("Battery Site"))
        val main = openMain()
        val storage = storageModeButton(main, "Battery Site")
        assertEquals(View.VISIBLE, storage.visibility)
        tap(storage)
        idle(1000)
        next(main, StorageModeEditorActivity::class.java)
    }
}

/** A site the installer holds no privilege on is refused the editor with the app's own message. */
@RunWith(RobolectricTestRunner::class)
class StorageModeAccessJobTest : HubStepsJobTest() {

    @Test
    fun unprivilegedSiteIsRefused() {
        cloud.addSystem(EMAIL, batterySite("Shared Site").apply { addProperty("is_privileged", false) })
        val main = openMain()
        val storage = storageModeButton(main, "Shared Site")
        while (shadowOf(main).nextStartedActivity != null) continue
        tap(storage)
        idle(1000)
        assertTrue(texts(ShadowDialog.getLatestDialog().window!!.decorView).contains(app.getString(R.string.no_access_storage_mode)))
        assertNull(shadowOf(main).nextStartedActivity)
    }
}

/** The post-commissioning screen's summary report row makes the site's report as a PDF, listing its devices, and offers to share it. */
@RunWith(RobolectricTestRunner::class)
class SummaryReportJobTest : HubStepsJobTest() {

    @Test
    fun summaryReportListsTheSitesDevices() {
        // As on a device, the app's process bears the app's name (the manifest's default); WorkManager runs work only
        // in the app's own process.
        app.applicationInfo.processName = app.packageName
        // A site whose gateway reports (stage 3), with its microinverters, battery and system controller.
        val id = cloud.addSystem(EMAIL, batterySite("Report Site").apply {
            addProperty("stage", 3)
            add("meters", JsonArray())
            add("inverters", JsonParser.parseString("""[{"serial_number":"$MICRO","part_number":"800-01391-r02","status":"normal"}]"""))
            add("solrovos", JsonParser.parseString("""[{"serial_number":"$SOLROVO","part_number":"860-00276-r28","status":"normal"}]"""))
        })
        val main = openMain()
        openHubRow(main, "Report Site", "Post commissioning")
        val steps = shown(main, IxroLiaFragment::class.java)
        assertNotNull("post-commissioning shown", steps)
        rowWith(steps!!.requireView().findViewById(R.id.rvScreenStateCommission), app.getString(R.string.generate_summary_report))
            .let(::tap)
        idle(3000)
        val summary = shown(main, EnvoySummaryFragment::class.java)
        assertNotNull("summary report shown", summary)
        idle(10000)
        val reports = app.getExternalFilesDir(null)!!.walk().filter { it.name.endsWith(".pdf") }.toList()
        val report = PdfReader(reports.single { it.name.contains("_${id}_") }.readBytes())
        val text = (1..report.numberOfPages).joinToString("\n") { PdfTextExtractor.getTextFromPage(report, it) }
        assertTrue(text, text.contains("Report Site") && text.contains(MICRO) && text.contains(BATTERY) && text.contains(SOLROVO))
        assertTrue("share offered", summary!!.requireView().findViewById<View>(R.id.tbEnvoySummary)
            .findViewById<View>(R.id.tvOne).visibility == View.VISIBLE)
    }

    private companion object {
        const val MICRO = "482301234567"
        const val SOLROVO = "482355667788"
    }
}

/** With the phone on the gateway's network: the summary report is built from what the gateway answers. */
@RunWith(RobolectricTestRunner::class)
class GatewaySummaryReportJobTest : GatewaySiteJobTest() {

    override fun site(): JsonObject = super.site().apply { addProperty("stage", 3) }

    @Test
    fun summaryReportReadsTheGateway() {
        val main = openMain()
        openHubRow(main, SITE, "Post commissioning")
        val steps = shown(main, IxroLiaFragment::class.java)
        assertNotNull("post-commissioning shown", steps)
        rowWith(steps!!.requireView().findViewById(R.id.rvScreenStateCommission), app.getString(R.string.generate_summary_report))
            .let(::tap)
        fun reports() = app.getExternalFilesDir(null)!!.walk().filter { it.name.endsWith(".pdf") && it.name.contains("_${SERIAL}_") }.toList()
        val deadline = System.currentTimeMillis() + 30000
        while (reports().isEmpty() && System.currentTimeMillis() < deadline) idle(1000)
        val report = PdfReader(reports().single().readBytes())
        val text = (1..report.numberOfPages).joinToString("\n") { PdfTextExtractor.getTextFromPage(report, it) }
        assertTrue(text, text.contains(SERIAL))
    }
}

/** The gateway's inventory lists its microinverters without an admin state: the summary report still counts them. */
@RunWith(RobolectricTestRunner::class)
class GatewayInventoryReportJobTest : GatewaySiteJobTest() {

    override fun site(): JsonObject = super.site().apply { addProperty("stage", 3) }

    @Test
    fun summaryReportCountsTheGatewaysMicroinverters() {
        gateway.provisionEarlier(1, "800-00633-r02", "482300000001", "482300000002")
        val main = openMain()
        openHubRow(main, SITE, "Post commissioning")
        val steps = shown(main, IxroLiaFragment::class.java)
        assertNotNull("post-commissioning shown", steps)
        tap(rowWith(steps!!.requireView().findViewById(R.id.rvScreenStateCommission), app.getString(R.string.generate_summary_report)))
        fun reports() = app.getExternalFilesDir(null)!!.walk().filter { it.name.endsWith(".pdf") && it.name.contains("_${SERIAL}_") }.toList()
        val deadline = System.currentTimeMillis() + 30000
        while (reports().isEmpty() && System.currentTimeMillis() < deadline) idle(1000)
        val report = PdfReader(reports().single().readBytes())
        val text = (1..report.numberOfPages).joinToString("\n") { PdfTextExtractor.getTextFromPage(report, it) }
        assertTrue(text, text.contains("2 microinverters"))
    }
}

/** The way to a hub step, as an installer taps it. */
abstract class HubStepsJobTest : AppJobTest() {

    /** A site with one gateway, as the web portal makes it. */
    protected fun site(name: String) = JsonObject().apply {
        addProperty("system_name", name)
        addProperty("system_type", "residential")
        addProperty("stage", 2)
        addProperty("expected_envoy_count", 1)
        add("envoys", JsonArray().apply {
            add(JsonObject().apply {
                addProperty("serial_number", SERIAL)
                addProperty("part_number", PART)
            })
        })
    }

    /** The site's gateway, started and trusting the cloud's tokens, which the developer settings point the phone at. */
    protected fun gatewayOfThePhone(): GatewayStandIn {
        val gateway = GatewayStandIn(SERIAL, PART, "D8.2.4264")
        gateway.startHttps()
        gateway.trustTokensOf(cloud)
        cloud.setAbFeature("ITK_Allow_Entrez_Support", true)
        // The gateway answers its device status as one that takes tokens does.
        gateway.put("ivp/eh/devs", JsonObject())
        app.getSharedPreferences("dev_pref", Context.MODE_PRIVATE).edit()
            .putBoolean("override_ip", true).putString("envoy_ip", gateway.hostPort())
            .putString("envoy_serial", SERIAL).commit()
        return gateway
    }

    /** Opens the site from the site list, then the named row of its hub. */
    protected fun openHubRow(main: MainActivity, site: String, step: String) {
        val sites = main.findViewById<RecyclerView>(R.id.rvSystemsList)
        tap(rowWith(sites, site).findViewById<View>(R.id.systemInfoLayout))
        idle(4000)
        val hub = shown(main, SystemStatusFragment::class.java)
        assertNotNull("site hub shown", hub)
        tap(rowWith(hub!!.requireView().findViewById(R.id.rv_status_list), step))
        idle(3000)
    }

    /** Taps the named step of the post-commissioning screen. */
    protected fun openStep(main: MainActivity, step: String) {
        val steps = shown(main, IxroLiaFragment::class.java)
        assertNotNull("post-commissioning shown", steps)
        tap(rowWith(steps!!.requireView().findViewById(R.id.rvScreenStateDetails), step))
        idle(3000)
    }

    /** The storage mode button of the site's tariff screen (post commissioning -> tariff). */
    protected fun storageModeButton(main: MainActivity, site: String): View {
        openHubRow(main, site, "Post commissioning")
        openStep(main, app.getString(R.string.tarrif))
        return shown(main, TariffAndStorageFragment::class.java)!!.requireView().findViewById(R.id.btBatteryStorageMode)
    }

    /** A site with one IQ Battery, as the cloud lists it: the device and its gateway's battery group. */
    protected fun batterySite(name: String) = site(name).apply {
        add("encharges", JsonArray().apply { add(JsonObject().apply {
            addProperty("serial_number", BATTERY)
            addProperty("part_number", "830-01760-r37")
        }) })
        add("encharge", JsonArray().apply { add(JsonObject().apply {
            addProperty("envoy_serial_number", SERIAL)
            add("encharge_serial_numbers", JsonArray().apply { add(BATTERY) })
        }) })
    }

    protected fun rowWith(list: RecyclerView, text: String): View = row(list) { row -> texts(row).any { it.startsWith(text) } }

    protected companion object {
        const val SERIAL = "122334455667"
        const val PART = "800-00654-r08"
        const val BATTERY = "482211000111"
    }
}
