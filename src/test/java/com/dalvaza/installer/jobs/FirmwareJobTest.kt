package com.dalvaza.installer.jobs

import android.content.Context
import android.content.DialogInterface
import android.net.wifi.WifiManager
import android.view.View
import androidx.work.Configuration
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import com.dalvaza.installer.R
import com.dalvaza.installer.firmwaredownload.FirmwareVersion
import com.dalvaza.installer.model.data.Screen
import com.dalvaza.installer.standin.GatewayStandIn
import com.dalvaza.installer.utils.FileUtils
import com.dalvaza.installer.utils.service.FirmwareUpgradeService
import com.dalvaza.installer.view.systems.selrobex.SelroBexFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.JsonParser
import java.net.URL
import java.security.MessageDigest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWifiInfo

/**
 * The firmware package the cloud offers, downloaded from Settings and stored where the firmware manager reads it (a
 * file the cloud refuses fails the download), is offered on the site gateway's screen and its upgrade runs to its end
 * on the gateway.
 */
@RunWith(RobolectricTestRunner::class)
class FirmwareJobTest : SiteStepsJobTest() {

    /** The phone's job scheduler runs enqueued work; Robolectric's only records it, so work-testing's scheduler runs it. */
    override fun initWorkManager() {
        WorkManagerTestInitHelper.initializeTestWorkManager(app, Configuration.Builder().build())
    }

    @Test
    fun firmwareDownloadedAndGatewayUpgraded() {
        // The cloud's app configuration: the US among the Ensemble countries (the installer's country gets the Ensemble
        // package), the gateway's part number; the package holds one image for that part.
        val config = JsonParser.parseString(URL(cloud.url() + "app_config.json").readText()).asJsonObject
        config.add("ensemble_countries", JsonParser.parseString("""["US"]"""))
        config.add("scan_info", JsonParser.parseString("""{"comms_kit":[],"envoy":[{"part_num":"800-00654","product":"ENVOY"}],
            "micro":[],"lck":[],"q_relay":[],"solrovo":[],"encharge":[]}"""))
        cloud.putData("/app_config.json", config)
        val image = "gateway image 7.3.130".toByteArray()
        val md5 = MessageDigest.getInstance("MD5").digest(image).joinToString("") { "%02x".format(it) }
        val upgradeFiles = "<imgInfoTbl><devInfo devPartNum=\"800-00654-r08\"><imgInfoEntry name=\"app.tgz\">" +
            "<fileMD5Digest>$md5</fileMD5Digest><imgSize>${image.size}</imgSize></imgInfoEntry></devInfo></imgInfoTbl>"
        // The package's description files (one request for all of them), then its files, by the names the app asks for.
        val versions = ("<pkgVerTbl><buildId>b1</buildId><buildTimeGMT>1700000000</buildTimeGMT><pkg><plat>am33</plat><type>app</type>"
            + "<ver>7.3.130</ver><trans>1</trans><platPn>800-00654</platPn><pkgPn>800-00654</pkgPn></pkg></pkgVerTbl>").toByteArray()
        cloud.putFile("ensemble/pkg_version", versions)
        cloud.putFile("ensemble/mobile_pkg_info", "<root></root>".toByteArray())
        cloud.putFile("ensemble/upgrade_files", upgradeFiles.toByteArray())
        // The gateway reads the upgrade's image table from its upload (upgrade_files.xml.eec).
        cloud.putFile("upgrade_files.xml.eec", upgradeFiles.toByteArray())
        listOf("upgrade_files.sum.eec", "pkg_versions.xml.eec",
            "pkg_versions.sum.eec", "emu_upgrade.rb.eec", "emu_upgrade.rb.sum.eec", "mobile_pre.rb", "mobile_pre.rb.sum", "mobile_pre.rb.eec",
            "mobile_pre.rb.sum.eec", "sec_cert_upg.rb.eec", "sec_cert_upg.rb.sum.eec", "ca.crt").forEach { cloud.putFile(it, "file $it".toByteArray()) }
        cloud.putFile("upgrade_files.xml", upgradeFiles.toByteArray())
        cloud.putFile("pkg_versions.xml", versions)
        cloud.putFile("packages/app.tgz.eepkg", image)
        cloud.putFile("packages/app.sum.eepkg", "$md5  app.tgz".toByteArray())
        val gateway = GatewayStandIn(GATEWAY_SERIAL, "800-00654-r08", "D7.0.88")
        // The app names the upload server by the gateway's address and its fixed port (8666).
        gateway.startHttpsOnGatewayPorts()
        try {
            addGatewaySite(gateway)
            val main = openMain()
            tap(main.findViewById<View>(R.id.navigation_menu))
            idle()
            tap(top(main).requireView().findViewById<View>(R.id.tvMenuSettings))
            idle(3000)
            tap(top(main).requireView().findViewById<View>(R.id.layoutFirmwareUpdate))
            idle(8000)
            // The download runs on worker threads with its retries: wait (bounded) until it has ended.
            val states = { WorkManager.getInstance(app).getWorkInfosByTag("file_download_worker").get().map { it.state } }
            var waits = 0
            while (states().any { !it.isFinished } && waits++ < 60) idle(1000)
            assertEquals(image.toList(), FileUtils.getFile(app, "ensemble", "app.tgz.eepkg").readBytes().toList())
            // The cloud refuses ca.crt.sum: the download of the package's common files is reported as failed.
            assertEquals(listOf(WorkInfo.State.SUCCEEDED, WorkInfo.State.FAILED), states().sorted())

            main.findViewById<BottomNavigationView>(R.id.bottomNavView).selectedItemId = R.id.navigation_systems
            idle(1000)
            openStep(main, "Gateway Site", Screen.GATEWAY_CONNECTIVITY)
            idle(3000)
            val screen = top(main) as SelroBexFragment
            // The phone joins the gateway's own Wi-Fi (its access point), as the upgrade asks.
            val wifi = ShadowWifiInfo.newInstance().also { shadowOf(it).setSSID("\"ENVOY_${GATEWAY_SERIAL.takeLast(6)}\"") }
            shadowOf(app.getSystemService(Context.WIFI_SERVICE) as WifiManager).setConnectionInfo(wifi)
            tap(screen.binding.layoutEnvoyConnectAPModeDetails.layoutUpgrade.btnUpgrade)
            idle()
            tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE))
            idle()
            val started = shadowOf(app).allStartedServices.last()
            assertEquals(FirmwareUpgradeService::class.java.name, started.component?.className)
            @Suppress("DEPRECATION")
            assertEquals("7.3.130", started.getParcelableExtra<FirmwareVersion>("upgrade_version_info")?.versionName)

            // The phone runs the started service: the gateway starts the upgrade and its upload server, the files go up
            // one by one (the images to the upload server, signing in with the gateway's password), the upgrade starts
            // and its status is polled until the gateway has installed it; then the service stops itself.
            val service = Robolectric.buildService(FirmwareUpgradeService::class.java, started).create().startCommand(0, 1).get()
            waits = 0
            while (!shadowOf(service).isStoppedBySelf && waits++ < 60) idle(1000)
            assertEquals(listOf("installer/xapi?f=upgrade_init", "installer/xapi?f=auxup") + List(2) { "upload" }
                + List(6) { "installer/xapi?f=upload" } + "installer/xapi?f=upgrade_start", gateway.commands().map { it["path"].asString })
            assertEquals(listOf("app.sum.eepkg", "app.tgz.eepkg", "emu_upgrade.rb.eec", "emu_upgrade.rb.sum.eec", "pkg_versions.sum.eec",
                "pkg_versions.xml.eec", "upgrade_files.sum.eec", "upgrade_files.xml.eec"), gateway.commands().mapNotNull { it["file"]?.asString })
            assertEquals(image.toList(), gateway.uploadedFile("app.tgz.eepkg").toList())
            assertEquals("Firmware upgrade is complete", ShadowToast.getTextOfLatestToast())
            assertTrue(shadowOf(service).isStoppedBySelf)
        } finally {
            gateway.shutdown()
        }
    }
}
