package com.dalvaza.installer.jobs

import android.view.View
import androidx.work.Configuration
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import com.dalvaza.installer.R
import com.dalvaza.installer.utils.FileUtils
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * J11: the firmware files the cloud offers, downloaded from Settings and stored where the firmware manager reads them; a
 * file the cloud refuses fails the download.
 */
@RunWith(RobolectricTestRunner::class)
class FirmwareJobTest : SiteStepsJobTest() {

    /** The phone's job scheduler runs enqueued work; Robolectric's only records it, so work-testing's scheduler runs it. */
    override fun initWorkManager() {
        WorkManagerTestInitHelper.initializeTestWorkManager(app, Configuration.Builder().build())
    }

    @Test
    fun firmwareFilesAreDownloaded() {
        // The package's description files (one request for all of them), then its files, by the names the app asks for.
        cloud.putFile("default/pkg_version", ("<pkgVerTbl><buildId>b1</buildId><buildTimeGMT>1700000000</buildTimeGMT><pkg><plat>am33</plat>"
            + "<type>app</type><ver>8.2.4264</ver><trans>1</trans><platPn>800-00654</platPn><pkgPn>800-00654</pkgPn></pkg></pkgVerTbl>").toByteArray())
        cloud.putFile("default/mobile_pkg_info", "<root></root>".toByteArray())
        cloud.putFile("default/upgrade_files", "<imgInfoTbl></imgInfoTbl>".toByteArray())
        listOf("upgrade_files.xml", "upgrade_files.xml.eec", "upgrade_files.sum.eec", "pkg_versions.xml", "pkg_versions.xml.eec",
            "pkg_versions.sum.eec", "emu_upgrade.rb.eec", "emu_upgrade.rb.sum.eec", "mobile_pre.rb", "mobile_pre.rb.sum", "mobile_pre.rb.eec",
            "mobile_pre.rb.sum.eec", "sec_cert_upg.rb.eec", "sec_cert_upg.rb.sum.eec", "ca.crt").forEach { cloud.putFile(it, "file $it".toByteArray()) }

        val main = openMain()
        main.findViewById<View>(R.id.navigation_menu).performClick()
        idle()
        top(main).requireView().findViewById<View>(R.id.tvMenuSettings).performClick()
        idle(3000)
        top(main).requireView().findViewById<View>(R.id.layoutFirmwareUpdate).performClick()
        idle(8000)
        // The download runs on worker threads with its retries: wait (bounded) until it has ended.
        val states = { WorkManager.getInstance(app).getWorkInfosByTag("file_download_worker").get().map { it.state } }
        var waits = 0
        while (states().any { !it.isFinished } && waits++ < 60) idle(1000)

        assertEquals("file emu_upgrade.rb.eec", FileUtils.getFile(app, "envoy", "emu_upgrade.rb.eec").readText())
        // The cloud refuses ca.crt.sum: the download is reported as failed.
        assertEquals(listOf(WorkInfo.State.FAILED), states())
    }
}
