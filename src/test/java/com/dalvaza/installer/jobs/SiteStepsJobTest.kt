package com.dalvaza.installer.jobs

import android.app.DownloadManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.belritra.datacapture.core.internal.sdk.AppAndroidEnvironmentInitProvider
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.DeviceType
import com.dalvaza.installer.model.data.Screen
import com.dalvaza.installer.standin.GatewayStandIn
import com.dalvaza.installer.utils.FileUtils
import com.dalvaza.installer.utils.service.FirmwareUpgradeService
import com.dalvaza.installer.view.home.MainActivity
import com.dalvaza.installer.view.settings.zallerio.ZalleRioFragment
import com.dalvaza.installer.view.custom.ErrorDialogFragment
import com.dalvaza.installer.view.custom.MicroInvOptionsDialog
import com.dalvaza.installer.view.systems.daltenor.DeviceAndArrayFragment
import com.dalvaza.installer.view.systems.daltenor.scan.AddDeviceSerialNumbersFragment
import com.dalvaza.installer.view.systems.daltenor.scan.SerialNumberActivity
import com.dalvaza.installer.view.systems.daltenor.devicecount.DeviceCountFragment
import com.dalvaza.installer.view.systems.selrobex.EnvoyToEthernetFragment
import com.dalvaza.installer.view.systems.selrobex.EthernetDHCPFragment
import com.dalvaza.installer.view.systems.selrobex.EthernetStaticFragment
import com.dalvaza.installer.view.systems.selrobex.SelroBexFragment
import com.dalvaza.installer.view.systems.systemstatus.SystemStatusFragment
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowDownloadManager
import org.robolectric.shadows.ShadowToast

/**
 * A site's devices, its gateway's network and the grid profiles, from the app's start. One job per
 * class: each class runs in a fresh JVM (the app keeps its singletons per process).
 */
abstract class SiteStepsJobTest : AppJobTest() {

    /** The screen on top of the main screen's active tab. */
    protected fun top(main: MainActivity): Fragment = main.activeTab.fragment.activeFragment!!

    /** Opens the site from the site list, then the given step of its hub. */
    /** Opens the gateway connectivity step of a stage-2 site whose one gateway [gateway] (started) stands in for. */
    protected fun openGatewayStep(gateway: GatewayStandIn): MainActivity {
        addGatewaySite(gateway)
        val main = openMain()
        openStep(main, "Gateway Site", Screen.GATEWAY_CONNECTIVITY)
        idle(3000)
        return main
    }

    /** Opens the gateway's Ethernet screen from its connectivity step (Ethernet tapped) and runs [body] on it. */
    protected fun onEthernetScreen(body: (MainActivity, EnvoyToEthernetFragment, GatewayStandIn) -> Unit) {
        val gateway = GatewayStandIn(GATEWAY_SERIAL, "800-00654-r08", "D8.2.4264")
        gateway.startHttps()
        try {
            val main = openGatewayStep(gateway)
            tap((top(main) as SelroBexFragment).binding.layoutEnvoyConnectAPModeDetails.connectivityDetails.viewEthernet)
            idle()
            body(main, top(main) as EnvoyToEthernetFragment, gateway)
        } finally {
            gateway.shutdown()
        }
    }

    /** The stage-2 site "Gateway Site" whose one gateway [gateway] stands in for, and the setting that points the app at it. */
    protected fun addGatewaySite(gateway: GatewayStandIn) {
        gateway.trustTokensOf(cloud)
        cloud.setAbFeature("ITK_Allow_Entrez_Support", true)
        cloud.addSystem(EMAIL, site("Gateway Site").apply {
            addProperty("stage", 2)
            addProperty("expected_envoy_count", 1)
            add("envoys", JsonArray().apply {
                add(JsonObject().apply {
                    addProperty("serial_number", GATEWAY_SERIAL)
                    addProperty("part_number", "800-00654-r08")
                })
            })
        })
        // The developer setting that names the gateway's address (GatewayStandIn's header).
        app.getSharedPreferences("dev_pref", Context.MODE_PRIVATE).edit().putBoolean("override_ip", true)
            .putString("envoy_ip", gateway.hostPort()).putString("envoy_serial", GATEWAY_SERIAL).commit()
        // The firmware upgrade service is not running: the gateway screen's binding (no flags) waits for it.
        shadowOf(app).declareComponentUnbindable(ComponentName(app, FirmwareUpgradeService::class.java))
    }

    protected fun openStep(main: MainActivity, site: String, step: Screen) {
        tap(rowWith(top(main).requireView().findViewById(R.id.rvSystemsList), site).findViewById<View>(R.id.systemInfoLayout))
        idle(3000)
        val hub = top(main) as SystemStatusFragment
        tap(row(hub.requireView().findViewById(R.id.rv_status_list)) { (it.tag as? Int)?.let { i -> hub.systemStatus[i].screen } == step })
        idle(3000)
    }

    /** A site's Devices and Arrays list, once one gateway is counted on its device count screen. */
    protected fun openDevicesAndArrays(main: MainActivity, site: String): DeviceAndArrayFragment {
        openStep(main, site, Screen.DEVICE_AND_ARRAY)
        val counts = top(main) as DeviceCountFragment
        tap(row(counts.requireView().findViewById(R.id.deviceArray), 0).findViewById<View>(R.id.ivAdd))
        tap(counts.requireView().findViewById<View>(R.id.bDone))
        idle(3000)
        return top(main) as DeviceAndArrayFragment
    }

    protected fun rowWith(list: RecyclerView, text: String): View = row(list) { texts(it).contains(text) }

    /**
     * Plays the phone's download service, which the host lacks (Robolectric's DownloadManager only records requests):
     * fetches each queued download into its destination and tells the app it is complete.
     */
    protected fun finishDownloads() {
        idle(2000)
        val manager = app.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        manager.query(DownloadManager.Query()).use { cursor ->
            while (cursor.moveToNext()) {
                val id = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID))
                val request = Shadow.extract<ShadowDownloadManager.ShadowRequest>(shadowOf(manager).getRequest(id))
                if (request.status == DownloadManager.STATUS_SUCCESSFUL || request.status == DownloadManager.STATUS_FAILED) continue
                val connection = URL(request.uri.toString()).openConnection() as HttpURLConnection
                request.requestHeaders.forEach { connection.setRequestProperty(it.first, it.second) }
                val done = connection.responseCode == 200
                if (done) File(request.destination.path!!).apply { parentFile?.mkdirs() }.writeBytes(connection.inputStream.readBytes())
                request.status = if (done) DownloadManager.STATUS_SUCCESSFUL else DownloadManager.STATUS_FAILED
                app.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id).setPackage(app.packageName))
            }
        }
        idle(2000)
    }

    protected companion object {
        const val GATEWAY_SERIAL = "122334455667"
        const val PROFILE_ID = "5f0c0a1b2c3d4e5f60718293"
    }
}

@RunWith(RobolectricTestRunner::class)
class GridProfileJobTest : SiteStepsJobTest() {

    private fun profile(id: String, name: String) = JsonObject().apply {
        addProperty("id", id)
        addProperty("name", name)
        addProperty("description", "Test profile")
        add("countries", JsonArray().apply { add("US") })
        add("state_names", JsonArray().apply { add("California") })
        add("states", JsonArray().apply { add("CA") })
        addProperty("updated", "2026-01-01")
    }

    /** Menu -> Settings -> Manage profile. */
    private fun openProfiles(): Pair<MainActivity, ZalleRioFragment> {
        val main = openMain()
        tap(main.findViewById<View>(R.id.navigation_menu))
        idle()
        tap(top(main).requireView().findViewById<View>(R.id.tvMenuSettings))
        idle()
        tap(top(main).requireView().findViewById<View>(R.id.btZalleRioManageProfile))
        idle(3000)
        return main to top(main) as ZalleRioFragment
    }

    /** Taps the option of a profile's row menu. */
    private fun choose(screen: ZalleRioFragment, profile: String, option: Int) {
        tap(rowWith(screen.requireView().findViewById(R.id.rv_grid_profile), profile).findViewById<View>(R.id.ivMoreOptions))
        idle()
        val options = shadowOf(app).latestPopupWindow.contentView.let { it as? ListView ?: (it as android.view.ViewGroup).getChildAt(0) as ListView }
        val titles = (0 until options.adapter.count).map { (options.adapter.getItem(it) as android.view.MenuItem).title.toString() }
        assertEquals("each option once", titles.distinct(), titles)
        val item = (0 until options.adapter.count).first { (options.adapter.getItem(it) as android.view.MenuItem).itemId == option }
        options.performItemClick(null, item, options.adapter.getItemId(item))
    }

    /**
     * Download stores the cloud's profile file under the profile's id (a file the cloud refuses is not reported as
     * downloaded); the profile made the default is kept and shown as the default.
     */
    @Test
    fun gridProfileDownloadedAndMadeDefault() {
        cloud.addGridProfile(profile(PROFILE_ID, "IEEE 1547 Test Profile"), "profile package".toByteArray())
        cloud.addGridProfile(profile("5f0c0a1b2c3d4e5f60718294", "Refused Profile"), null)
        val (_, screen) = openProfiles()
        choose(screen, "IEEE 1547 Test Profile", R.id.download)
        finishDownloads()
        assertEquals("profile package", FileUtils.getFile(app, "grid_profiles", PROFILE_ID).readText())
        assertEquals(app.getString(R.string.grid_profile_downloaded_successfully), ShadowToast.getTextOfLatestToast())

        choose(screen, "Refused Profile", R.id.download)
        finishDownloads()
        assertFalse(FileUtils.existsFile(app, "grid_profiles", "5f0c0a1b2c3d4e5f60718294"))
        assertEquals("Downloading Refused Profile", ShadowToast.getTextOfLatestToast())

        choose(screen, "IEEE 1547 Test Profile", R.id.makeDefault)
        idle(5000)
        assertTrue("the default profile is kept", prefs.nonEnsembleZalleRio.orEmpty().contains(PROFILE_ID))
        assertEquals("IEEE 1547 Test Profile", screen.binding.tvProfileName.text.toString())
    }
}

@RunWith(RobolectricTestRunner::class)
class DeviceCountJobTest : SiteStepsJobTest() {

    /**
     * Counts set on the device count screen reach the cloud, and the Devices and Arrays list then shows the
     * site's device groups: the gateway and the microinverters. Two microinverter serials typed on the add-serials
     * screen (a short one is refused) pass the install-status check and reach the cloud.
     */
    @Test
    fun deviceCountsReachTheCloudAndTheListShowsThem() {
        val id = cloud.addSystem(EMAIL, site("Count Site").apply { add("envoys", JsonArray()) })
        // The scanning SDK's start-up provider, which Android runs as the app starts (Robolectric runs none), and the
        // phone's back camera, which the scanning screen's camera manager opens (the host has none).
        Robolectric.setupContentProvider(AppAndroidEnvironmentInitProvider::class.java)
        val camera = ShadowCameraCharacteristics.newCameraCharacteristics()
        shadowOf(camera).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK)
        shadowOf(app.getSystemService(CameraManager::class.java)).addCamera("0", camera)
        val main = openMain()
        openStep(main, "Count Site", Screen.DEVICE_AND_ARRAY)

        val counts = top(main) as DeviceCountFragment
        val list = counts.requireView().findViewById<RecyclerView>(R.id.deviceArray)
        tap(row(list, 0).findViewById<View>(R.id.ivAdd)) // one gateway
        // A count longer than any the row allows is typed by mistake: the row stops at its maximum; then it is cleared.
        type(row(list, 1).findViewById<EditText>(R.id.etDeviceCount), "99999999999")
        assertEquals(0.5f, row(list, 1).findViewById<View>(R.id.ivAdd).alpha) // plus is dimmed at the maximum
        type(row(list, 1).findViewById<EditText>(R.id.etDeviceCount), "0")
        repeat(2) { tap(row(list, 1).findViewById<View>(R.id.ivAdd)) } // two microinverters
        tap(counts.requireView().findViewById<View>(R.id.bDone))
        idle(3000)
        assertEquals(1, cloud.system(id).get("expected_envoy_count").asInt)
        assertEquals(2, cloud.system(id).getAsJsonArray("multi_envoy_device_counts")[0].asJsonObject.get("exp_pcu_count").asInt)

        val devices = top(main) as DeviceAndArrayFragment
        val groups = rows(devices.requireView().findViewById(R.id.rvDeviceArray)).map { it.tag }
        assertEquals(listOf(DeviceType.ENVOY, DeviceType.MICRO_INVERTERS), groups.filterIsInstance<DeviceType>())

        tap(row(devices.requireView().findViewById(R.id.rvDeviceArray)) { it.tag == DeviceType.MICRO_INVERTERS })
        idle()
        tap((main.supportFragmentManager.findFragmentByTag("Devices and Array class") as MicroInvOptionsDialog).requireView().findViewById<View>(R.id.tvScanMI))
        idle(2000)
        val serials = top(main) as AddDeviceSerialNumbersFragment
        val first = serialScreen(main, row(serials.binding.rvDeviceList, 0))
        typeSerial(main, first, "12233445567") // eleven digits
        assertEquals(app.getString(R.string.not_a_valid_serial_number), ShadowToast.getTextOfLatestToast())
        assertFalse(first.second.isFinishing)
        typeSerial(main, first, "122334455671")
        typeSerial(main, serialScreen(main, row(serials.binding.rvDeviceList, 1)), "122334455672")
        tap(serials.requireView().findViewById<View>(R.id.micro_inverter_action_layout).findViewById<View>(R.id.tvDoLater))
        idle(3000)

        val checked = cloud.posted().last { it.get("path").asString == "systems/$id/devices/install_status" }
        assertEquals(listOf("122334455671", "122334455672"), checked.getAsJsonObject("body").getAsJsonArray("serial_numbers").map { it.asString })
        assertEquals(listOf("122334455671", "122334455672"), cloud.system(id).getAsJsonArray("inverters").map { it.asJsonObject.get("serial_number").asString }.sorted())
    }

    /** Taps a serial row's field: the serial number screen it opens, and the request that opened it. */
    private fun serialScreen(main: MainActivity, row: View): Pair<Intent, SerialNumberActivity> {
        tap(row.findViewById<View>(R.id.et_serial_number))
        val asked = shadowOf(main).nextStartedActivityForResult.intent
        return asked to Robolectric.buildActivity(SerialNumberActivity::class.java, asked).setup().get().also { idle() }
    }

    /** Types a serial and presses the keyboard's Done; a serial the screen takes goes back to the screen that asked. */
    private fun typeSerial(main: MainActivity, screen: Pair<Intent, SerialNumberActivity>, serial: String) {
        val (asked, entry) = screen
        entry.findViewById<EditText>(R.id.etSerialNumber).apply { type(this, serial) }.onEditorAction(EditorInfo.IME_ACTION_DONE)
        if (entry.isFinishing) shadowOf(main).receiveResult(asked, shadowOf(entry).resultCode, shadowOf(entry).resultIntent)
        idle()
    }
}

@RunWith(RobolectricTestRunner::class)
class GatewayEthernetJobTest : SiteStepsJobTest() {

    /** A static address typed on the gateway's Ethernet screen reaches the gateway. */
    @Test
    fun gatewayEthernetGetsAStaticAddress() = onEthernetScreen { _, ethernet, gateway ->
        tap(ethernet.requireView().findViewById<View>(R.id.switchIp))
        idle()
        val static = ethernet.childFragmentManager.fragments.first { it is EthernetStaticFragment }.requireView()
        type(static.findViewById<EditText>(R.id.etIpAddress), "192.168.1.50")
        type(static.findViewById<EditText>(R.id.etNetmask), "255.255.255.0")
        type(static.findViewById<EditText>(R.id.etGateway), "192.168.1.1")
        type(static.findViewById<EditText>(R.id.etDnsServer), "8.8.8.8")
        type(static.findViewById<EditText>(R.id.etSecondaryDns), "8.8.4.4")
        tap(static.findViewById<View>(R.id.btUpdate))
        idle(2000)

        val sent = gateway.commands().last { it.get("path").asString == "admin/lib/network_display.json" }.getAsJsonObject("body")
        assertEquals("192.168.1.50", sent.get("deviceip").asString)
        assertEquals("off", sent.get("dhcp").asString)
    }
}

@RunWith(RobolectricTestRunner::class)
class GatewayEthernetDhcpJobTest : SiteStepsJobTest() {

    /** Get new IP on the Ethernet screen's DHCP page has the gateway renew its address; the success is shown. */
    @Test
    fun gatewayEthernetRenewsItsDhcpAddress() = onEthernetScreen { main, ethernet, gateway ->
        // The screen opens on its DHCP page (the static switch off).
        val dhcp = ethernet.childFragmentManager.fragments.first { it is EthernetDHCPFragment }.requireView()
        tap(dhcp.findViewById<View>(R.id.btGetNewIP))
        idle(3000)

        val sent = gateway.commands().filter { it.get("path").asString == "admin/lib/network_display.json" }.map { it.getAsJsonObject("body") }
        assertEquals(listOf("set", "getnewipaddr"), sent.takeLast(2).map { it.get("fname").asString })
        assertEquals("eth0", sent.last().get("interface").asString)
        val result = checkNotNull(shown(main, ErrorDialogFragment::class.java)) { "no DHCP result" }.requireView()
        assertEquals(app.getString(R.string.dhcp_success), result.findViewById<TextView>(R.id.tv_desc).text.toString())
        assertEquals(app.getString(R.string.ok), result.findViewById<TextView>(R.id.bt_report).text.toString())
    }
}
