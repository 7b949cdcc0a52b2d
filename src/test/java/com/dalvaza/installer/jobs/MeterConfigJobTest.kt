package com.dalvaza.installer.jobs

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.location.LocationManager
import android.net.ConnectivityManager
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.dalvaza.installer.R
import com.dalvaza.installer.standin.GatewayStandIn
import com.dalvaza.installer.view.home.MainActivity
import com.dalvaza.installer.view.systems.meter.CircuitSwitchOffFragment
import com.dalvaza.installer.view.systems.meter.CircuitSwitchOnFragment
import com.dalvaza.installer.view.systems.meter.MeterDetailFragment
import com.dalvaza.installer.view.systems.meter.MeterSelectionFragment
import com.dalvaza.installer.view.systems.meter.VerifyCTsFragment
import com.dalvaza.installer.view.systems.systemstatus.SystemStatusFragment
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import com.dalvaza.installer.view.systems.meter.production.DorveRaConfigActivity
import com.dalvaza.installer.view.meter.ConsumptionMeterConfigActivity
import com.dalvaza.installer.view.meter.ConsumptionMeterTwoFragment
import com.dalvaza.installer.view.systems.meter.storage.ZalriZoConfigActivity
import com.dalvaza.installer.view.systems.meter.storage.ZalriZoTwoFragment
import com.dalvaza.installer.view.meter.GeneratorMeterConfigActivity
import com.dalvaza.installer.utils.service.SiteDataManager
import android.widget.CompoundButton
import android.widget.TextView
import com.google.gson.JsonParser
import java.net.URL

/** Meter configuration from the site's Validation step. */
@RunWith(RobolectricTestRunner::class)
class MeterConfigJobTest : GatewaySiteJobTest() {

    /** A residential site in the US: the meter selection knows the meters' phases and asks only wizard or expert. */
    override fun site(): JsonObject = super.site().apply {
        addProperty("system_type", "residential")
        add("address", JsonObject().apply { addProperty("country", "US") })
    }

    /**
     * The installer sets up the production meter (expert mode, the meter-enabling dialog's No) from its config
     * screen, then the consumption meter from the same meter selection; the gateway holds both enabled. Then the
     * production CTs are verified: each of the meter's phases shows what the gateway reads.
     */
    @Test
    fun productionThenConsumptionMeterIsEnabledFromTheirConfigScreens() {
        // The site's 12 microinverters are wired behind the production meter and the sun is up.
        gateway.installMicroinverters(12)
        cloud.setAbFeature("ITK_CT_VERIFY_Option", true)
        val main = openMain()
        openHubRow(main, SITE, "Validation")
        // Once Validation has read the gateway, it opens the meter configuration by itself.
        val meters = main.activeTab.fragment.activeFragment as MeterSelectionFragment
        repeat(10) { if (meters.meterSelectionViewModel.isPhoneEnvoyConnected.value != true) idle(1000) }
        tap(meters.requireView().findViewById<View>(R.id.clDorveRa))
        idle(2000)
        tap(ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnNo))
        val production = next(main, DorveRaConfigActivity::class.java)
        idle(3000)
        tap(production.findViewById<View>(R.id.btnEnable))
        idle(3000)
        assertEquals("enabled", meterState("production"))
        production.onBackPressed()
        idle(6000)
        tap(meters.requireView().findViewById<View>(R.id.clConsumptionMeter))
        idle(2000)
        tap(ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnNo))
        val consumption = next(main, ConsumptionMeterConfigActivity::class.java)
        idle(3000)
        tap(consumption.findViewById<View>(R.id.btnEnable))
        idle(3000)
        assertEquals("enabled", meterState("net-consumption"))
        consumption.onBackPressed()
        idle(6000)
        tap(meters.requireView().findViewById<View>(R.id.btnVerifyCt))
        idle(4000)
        val verify = main.activeTab.fragment.activeFragment as VerifyCTsFragment
        val phases = meter("production").get("phaseCount").asInt
        assertEquals((1..phases).map { "L$it(${'A' + it - 1})" }, nodes(verify).flatMap { texts(it) }.filter { it.startsWith("L") }.map { it.substringBefore(' ') })
        val proceed = nodes(verify).single { app.getString(R.string._continue) in texts(it) && it.config.getOrNull(SemanticsActions.OnClick) != null }
        assertTrue("continue enabled", proceed.config.getOrNull(SemanticsProperties.Disabled) == null)
        proceed.config[SemanticsActions.OnClick].action!!.invoke()
        idle(2000)
        assertTrue(texts(ShadowDialog.getLatestDialog().window!!.decorView).contains(app.getString(R.string.prod_ct_verified_success)))
    }

    private fun nodes(screen: VerifyCTsFragment): List<SemanticsNode> =
        ((screen.requireView() as ViewGroup).getChildAt(0) as ViewRootForTest).semanticsOwner.getAllSemanticsNodes(true)

    private fun texts(node: SemanticsNode): List<String> = node.config.getOrNull(SemanticsProperties.Text)?.map { it.text } ?: emptyList()

    private fun meter(type: String) =
        gateway.get("ivp/meters").asJsonArray.map { it.asJsonObject }.single { it.get("measurementType").asString == type }

    private fun meterState(type: String): String = meter(type).get("state").asString
}

/**
 * A US site with an IQ Battery whose production and load-only consumption meters were enabled on an earlier
 * visit: the meter selection offers to reconfigure the consumption meter; its Configure brings up the consumption
 * meter-enabling dialog, whose Continue opens the consumption meter's config screen.
 */
@RunWith(RobolectricTestRunner::class)
class ConsumptionMeterReconfigureJobTest : GatewaySiteJobTest() {

    override fun site(): JsonObject = super.site().apply {
        addProperty("system_type", "residential")
        add("address", JsonObject().apply { addProperty("country", "US") })
        add("encharges", JsonParser.parseString("""[{"serial_number":"482211000111","part_number":"836-00750-r31","reporting_envoy":"$SERIAL"}]"""))
        add("encharge", JsonParser.parseString("""[{"envoy_serial_number":"$SERIAL","encharge_serial_numbers":["482211000111"]}]"""))
    }

    @Test
    fun loadOnlyConsumptionMeterIsReconfiguredFromTheReconfigureDialog() {
        // The cloud's app configuration names the US an Ensemble country.
        val config = JsonParser.parseString(URL(cloud.url() + "app_config.json").readText()).asJsonObject
        config.add("ensemble_countries", JsonParser.parseString("""["US"]"""))
        cloud.putData("/app_config.json", config)
        // The gateway's production meter and its consumption meter, measuring the load only, were enabled before.
        gateway.put("ivp/meters", gateway.get("ivp/meters").asJsonArray.onEach {
            it.asJsonObject.addProperty("state", "enabled")
            if (it.asJsonObject.get("measurementType").asString == "net-consumption") it.asJsonObject.addProperty("measurementType", "total-consumption")
        })
        val main = openMain()
        openHubRow(main, SITE, "Validation")
        val meters = main.activeTab.fragment.activeFragment as MeterSelectionFragment
        repeat(10) { if (meters.meterSelectionViewModel.isPhoneEnvoyConnected.value != true) idle(1000) }
        idle(2000)
        // Once the meter selection has read the load-only consumption meter, it offers to reconfigure it.
        val reconfigure = showing(app.getString(R.string.consumption_meter_reconfigure_message)) as AlertDialog
        tap(reconfigure.getButton(DialogInterface.BUTTON_POSITIVE))
        idle(2000)
        val enabling = showing(app.getString(R.string.consumption_enable_meter))
        assertNotNull("meter-enabling dialog shown after Configure", enabling)
        tap(enabling!!.findViewById<View>(R.id.btnYes))
        next(main, ConsumptionMeterConfigActivity::class.java)
    }

    private fun showing(text: String) = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && text in texts(it.window!!.decorView) }
}

/**
 * A site with an IQ Battery 5P whose gateway reads a storage meter: the installer runs the storage meter's
 * charge and discharge checks from the meter selection and enables it; the gateway holds it enabled.
 */
@RunWith(RobolectricTestRunner::class)
class StorageMeterJobTest : StorageMeterSiteJobTest() {

    @Test
    fun storageMeterIsEnabledAfterItsChargeAndDischargeChecks() {
        val storage = openStorageMeter()
        idle(3000)
        // Charging: the installer ticks the check where it is shown (a first reading taken before the batteries
        // started charging shows the tips instead) and goes on once the meter reads the batteries drawing power.
        storage.findViewById<View?>(R.id.check_box)?.let(::tap)
        tap(storage.findViewById<View>(R.id.btnNext))
        idle(3000)
        // Discharging.
        tap(storage.findViewById<View>(R.id.btnNext))
        idle(3000)
        tap(storage.findViewById<View>(R.id.btnEnable))
        idle(3000)
        val meter = gateway.get("ivp/meters").asJsonArray.map { it.asJsonObject }.single { it.get("measurementType").asString == "storage" }
        assertEquals("enabled", meter.get("state").asString)
    }
}

/**
 * The storage meter's charging step asks the installer to confirm its checklist: once the screen's own refresh
 * has read the batteries charging, Next stays disabled until the checklist box is ticked, then goes on to discharging.
 */
@RunWith(RobolectricTestRunner::class)
class StorageMeterChecklistJobTest : StorageMeterSiteJobTest() {

    @Test
    fun chargingStepNextWaitsForTheChecklist() {
        val storage = openStorageMeter()
        // The screen refreshes the meter's readings by itself every 5 seconds.
        idle(6000)
        val next = storage.findViewById<View>(R.id.btnNext)
        assertFalse("Next enabled before the checklist is ticked", next.isEnabled)
        tap(storage.findViewById<View>(R.id.check_box))
        assertTrue("Next enabled once the checklist is ticked", next.isEnabled)
        tap(next)
        idle(3000)
        assertNotNull("discharging step shown", shown(storage, ZalriZoTwoFragment::class.java))
    }
}

/**
 * The phone turns while the DC switch reminder is shown: the system recreates the main screen, and the reminder,
 * whose OK action is gone with the old screen, closes instead of crashing the app.
 */
@RunWith(RobolectricTestRunner::class)
class DcSwitchReminderRecreateJobTest : StorageMeterSiteJobTest() {

    @Test
    fun reminderClosesWhenTheScreenIsRecreated() {
        val main = openReminder()
        assertNotNull(main.supportFragmentManager.findFragmentByTag("DC_SWITCH_ENCHARGE_IN_METERS"))
        val again = recreated(main)
        assertNull(again.supportFragmentManager.findFragmentByTag("DC_SWITCH_ENCHARGE_IN_METERS"))
    }
}

/** Back pressed on the DC switch reminder leaves it open: only its OK closes it and goes on to the storage meter. */
@RunWith(RobolectricTestRunner::class)
class DcSwitchReminderBackJobTest : StorageMeterSiteJobTest() {

    @Test
    fun backLeavesTheReminderOpen() {
        val main = openReminder()
        val reminder = main.supportFragmentManager.findFragmentByTag("DC_SWITCH_ENCHARGE_IN_METERS") as DialogFragment
        reminder.requireDialog().onBackPressed()
        idle()
        assertTrue("reminder still shown", reminder.dialog?.isShowing == true)
    }
}

/**
 * A site with an IQ Battery 5P whose gateway reads a storage meter, reached from the site's Validation step.
 */
abstract class StorageMeterSiteJobTest : GatewaySiteJobTest() {

    override fun site(): JsonObject = super.site().apply {
        addProperty("exp_encharge_count", 1)
        add("encharges", JsonParser.parseString("""[{"serial_number":"482211000111","part_number":"836-00750-r31","reporting_envoy":"$SERIAL"}]"""))
        add("encharge", JsonParser.parseString("""[{"envoy_serial_number":"$SERIAL","encharge_serial_numbers":["482211000111"]}]"""))
    }

    /** Opens the storage meter's config screen from the meter selection, past the DC switch reminder. */
    protected fun openStorageMeter(): ZalriZoConfigActivity {
        val main = openReminder()
        // The DC switch reminder comes first; its OK goes on to the storage meter.
        val reminder = main.supportFragmentManager.findFragmentByTag("DC_SWITCH_ENCHARGE_IN_METERS") as DialogFragment
        val ok = composeNodes(reminder.requireDialog().window!!.decorView)
            .single { app.getString(R.string.ok) in (it.config.getOrNull(SemanticsProperties.Text)?.map { t -> t.text } ?: emptyList()) && it.config.getOrNull(SemanticsActions.OnClick) != null }
        ok.config[SemanticsActions.OnClick].action!!.invoke()
        idle(2000)
        return next(main, ZalriZoConfigActivity::class.java)
    }

    /** The main screen on the meter selection, where the storage meter's tap has shown the DC switch reminder. */
    protected fun openReminder(): MainActivity {
        // The cloud's app configuration names the battery's part number an IQ Battery 5P.
        val config = JsonParser.parseString(URL(cloud.url() + "app_config.json").readText()).asJsonObject
        config.add("scan_info", JsonParser.parseString("""{"comms_kit":[],"envoy":[],"micro":[],"lck":[],"q_relay":[],"solrovo":[],
            "encharge":[{"part_num":"836-00750-r31","product":"ENCHARGE_R3_5P"}]}"""))
        cloud.putData("/app_config.json", config)
        // The gateway has a storage meter on the battery circuit.
        gateway.put("ivp/meters", gateway.get("ivp/meters").asJsonArray.apply {
            add(JsonParser.parseString("""{"eid":704643840,"state":"disabled","measurementType":"storage","phaseMode":"split",
                "phaseCount":2,"meteringStatus":"normal","statusFlags":[]}"""))
        })
        val main = openMain()
        openHubRow(main, SITE, "Validation")
        val meters = main.activeTab.fragment.activeFragment as MeterSelectionFragment
        repeat(10) { if (meters.meterSelectionViewModel.isPhoneEnvoyConnected.value != true) idle(1000) }
        tap(meters.requireView().findViewById<View>(R.id.clZalriZo))
        idle(2000)
        return main
    }
}

/**
 * The production meter was enabled when the meter selection read it and has since been disabled at the gateway:
 * its details screen reads it disabled, and its action button offers to enable it.
 */
@RunWith(RobolectricTestRunner::class)
class MeterDetailEnableJobTest : GatewaySiteJobTest() {

    @Test
    fun disabledMeterOffersEnable() {
        gateway.put("ivp/meters", gateway.get("ivp/meters").asJsonArray.onEach { it.asJsonObject.addProperty("state", "enabled") })
        val main = openMain()
        openHubRow(main, SITE, "Validation")
        val meters = main.activeTab.fragment.activeFragment as MeterSelectionFragment
        repeat(10) { if (meters.meterSelectionViewModel.isPhoneEnvoyConnected.value != true) idle(1000) }
        idle(2000)
        gateway.put("ivp/meters", gateway.get("ivp/meters").asJsonArray.onEach {
            if (it.asJsonObject.get("measurementType").asString == "production") it.asJsonObject.addProperty("state", "disabled")
        })
        tap(meters.requireView().findViewById<View>(R.id.clDorveRa))
        idle(3000)
        val detail = shown(main, MeterDetailFragment::class.java)
        assertNotNull("meter details shown", detail)
        assertEquals(app.getString(R.string.enable_meter_caps), detail!!.requireView().findViewById<TextView>(R.id.btMeterAction).text.toString())
    }
}

/**
 * A site with a generator, off the grid: the installer runs the generator meter's checks from the meter
 * selection (no power with the generator off, then the generator started from the app) and enables it; the gateway
 * holds the generator running by the app's request with the grid relay open, the site the meter enabled.
 */
@RunWith(RobolectricTestRunner::class)
class GeneratorMeterJobTest : GatewaySiteJobTest() {

    override fun site(): JsonObject = super.site().apply {
        add("generators", JsonParser.parseString("""{"manufacturer":"Kohler","model":"RCA","gen_type":"standby"}"""))
    }

    @Test
    fun generatorMeterIsEnabledAfterItsChecks() {
        // The gateway's consumption meter was enabled on an earlier visit, and the site is off the grid.
        gateway.put("ivp/meters", gateway.get("ivp/meters").asJsonArray.onEach {
            if (it.asJsonObject.get("measurementType").asString == "net-consumption") it.asJsonObject.addProperty("state", "enabled")
        })
        gateway.openGridRelay()
        val main = openMain()
        openHubRow(main, SITE, "Validation")
        val meters = main.activeTab.fragment.activeFragment as MeterSelectionFragment
        repeat(10) { if (meters.meterSelectionViewModel.isPhoneEnvoyConnected.value != true) idle(1000) }
        tap(meters.requireView().findViewById<View>(R.id.clGeneratorMeter))
        idle(2000)
        val generator = next(main, GeneratorMeterConfigActivity::class.java)
        idle(3000)
        // No power with the generator off and the relay open.
        tickAll(generator)
        tap(generator.findViewById<View>(R.id.btnNext))
        idle(3000)
        // The installer starts the generator from the app.
        tap(generator.findViewById<View>(R.id.btMeterAction))
        idle(2000)
        tickAll(generator)
        tap(generator.findViewById<View>(R.id.btnNext))
        idle(3000)
        tickAll(generator)
        tap(generator.findViewById<View>(R.id.btnNext))
        idle(6000)
        // The meter reads the generator's power.
        tickAll(generator)
        tap(generator.findViewById<View>(R.id.btnEnable))
        val deadline = System.currentTimeMillis() + 20000
        while (SiteDataManager.getInstance().site?.generatorMeterEnabled != true && System.currentTimeMillis() < deadline) idle(500)
        assertEquals("on", gateway.get("ivp/ss/gen_mode").asJsonObject.get("gen_cmd").asString)
        assertTrue("generator meter enabled", SiteDataManager.getInstance().site?.generatorMeterEnabled == true)
    }

    private fun tickAll(screen: android.app.Activity) {
        fun boxes(view: View): List<CompoundButton> = when (view) {
            is CompoundButton -> listOf(view)
            is ViewGroup -> (0 until view.childCount).flatMap { boxes(view.getChildAt(it)) }
            else -> emptyList()
        }
        boxes(screen.findViewById(R.id.llContainer)).filter { !it.isChecked && it.isShown }.forEach { tap(it) }
        idle(500)
    }
}

/**
 * The installer sets up the production meter with the wizard (the meter-enabling dialog's Yes): its first step asks
 * to confirm the PV circuit is on; once that is ticked, Next reads the meter and goes on to the switch-off step.
 */
@RunWith(RobolectricTestRunner::class)
class ProductionMeterWizardJobTest : MeterWizardSiteJobTest() {

    @Test
    fun circuitOnStepGoesOnToSwitchOff() {
        gateway.installMicroinverters(12)
        val production = openWizard(R.id.clDorveRa, DorveRaConfigActivity::class.java)
        idle(3000)
        val step = shown(production, CircuitSwitchOnFragment::class.java)!!
        tap(step.requireView().findViewById(R.id.check_box))
        idle(2000)
        tap(step.requireView().findViewById(R.id.btnNext))
        idle(3000)
        assertNotNull("switch-off step shown", shown(production, CircuitSwitchOffFragment::class.java))
    }
}

/**
 * The installer sets up the consumption meter with the wizard: past its first step (PV breakers off), the second
 * step lists the CT checks; once all are ticked, Next asks for the site's total home load.
 */
@RunWith(RobolectricTestRunner::class)
class ConsumptionMeterWizardJobTest : MeterWizardSiteJobTest() {

    @Test
    fun ctChecklistGoesOnToTheHomeLoad() {
        val consumption = openWizard(R.id.clConsumptionMeter, ConsumptionMeterConfigActivity::class.java)
        idle(3000)
        tap(consumption.findViewById(R.id.check_box))
        tap(consumption.findViewById(R.id.btnNext))
        idle(3000)
        val step = shown(consumption, ConsumptionMeterTwoFragment::class.java)!!.requireView()
        val checks = step.findViewById<ViewGroup>(R.id.llContainer)
        (0 until checks.childCount).mapNotNull { checks.getChildAt(it).findViewById<View>(R.id.check_box) }.forEach(::tap)
        idle(2000)
        tap(step.findViewById(R.id.btnNext))
        idle(2000)
        assertNotNull("home load asked", consumption.supportFragmentManager.findFragmentByTag("TotalHomeLoadDialogFragment"))
    }
}

/** A US residential site, whose meter selection asks wizard or expert for each meter. */
abstract class MeterWizardSiteJobTest : GatewaySiteJobTest() {

    override fun site(): JsonObject = super.site().apply {
        addProperty("system_type", "residential")
        add("address", JsonObject().apply { addProperty("country", "US") })
    }

    /** Taps the meter's row of the meter selection, then the meter-enabling dialog's Yes (the wizard). */
    protected fun <T : Activity> openWizard(row: Int, type: Class<T>): T {
        val main = openMain()
        openHubRow(main, SITE, "Validation")
        val meters = main.activeTab.fragment.activeFragment as MeterSelectionFragment
        repeat(10) { if (meters.meterSelectionViewModel.isPhoneEnvoyConnected.value != true) idle(1000) }
        tap(meters.requireView().findViewById<View>(row))
        idle(2000)
        tap(ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnYes))
        return next(main, type)
    }
}

/**
 * A site of the cloud stand-in whose gateway is the gateway stand-in, and a phone on that gateway's network:
 * the gateway is reached through the developer address setting and takes the cloud's Entrez tokens (HTTPS).
 */
abstract class GatewaySiteJobTest : AppJobTest() {
    protected lateinit var gateway: GatewayStandIn

    @Before
    fun siteWithGateway() {
        // The installer has allowed location and turned it on: the app reads the gateway's Wi-Fi only then.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val location = app.getSystemService(LocationManager::class.java)
        shadowOf(location).setLocationEnabled(true)
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true)

        gateway = GatewayStandIn(SERIAL, PART, "D8.2.4264")
        gateway.startHttps()
        gateway.trustTokensOf(cloud)
        cloud.setAbFeature("ITK_Allow_Entrez_Support", true)
        cloud.addSystem(EMAIL, site())
        app.getSharedPreferences("dev_pref", Context.MODE_PRIVATE).edit()
            .putBoolean("override_ip", true).putString("envoy_ip", gateway.hostPort())
            .putString("envoy_serial", SERIAL).commit()
    }

    @After
    fun stopGateway() {
        gateway.shutdown()
    }

    protected open fun site(): JsonObject = JsonObject().apply {
        addProperty("system_name", SITE)
        addProperty("stage", 2)
        addProperty("expected_envoy_count", 1)
        add("envoys", JsonArray().apply {
            add(JsonObject().apply {
                addProperty("serial_number", SERIAL)
                addProperty("part_number", PART)
            })
        })
    }

    /** Opens the site from the site list, then the named step of its hub. */
    protected fun openHubRow(main: MainActivity, site: String, step: String) {
        val sites = main.findViewById<RecyclerView>(R.id.rvSystemsList)
        tap(rowWith(sites, site).findViewById<View>(R.id.systemInfoLayout))
        idle(5000)
        val hub = shown(main, SystemStatusFragment::class.java)
        assertNotNull("site hub shown", hub)
        // The installer joins the phone to the gateway's network: the system reports the network to the app.
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        shadowOf(connectivity).networkCallbacks.toList().forEach { it.onAvailable(connectivity.activeNetwork!!) }
        idle(4000)
        tap(rowWith(hub!!.requireView().findViewById(R.id.rv_status_list), step))
        idle(4000)
    }

    protected fun rowWith(list: RecyclerView, text: String): View = row(list) { texts(it).contains(text) }

    protected companion object {
        const val SITE = "Gateway Site"
        const val SERIAL = "122334455667"
        const val PART = "800-00654-r08"
    }
}
