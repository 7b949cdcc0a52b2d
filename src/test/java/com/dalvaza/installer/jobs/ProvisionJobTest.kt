package com.dalvaza.installer.jobs

import android.app.DownloadManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.ListView
import androidx.appcompat.widget.AppCompatButton
import androidx.recyclerview.widget.RecyclerView
import com.dalvaza.installer.R
import com.dalvaza.installer.view.home.MainActivity
import com.dalvaza.installer.view.systems.provision.EnvoyProvisionFragment
import com.google.gson.JsonArray
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.JsonObject
import java.io.File
import java.net.URL
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDownloadManager
import org.robolectric.shadows.ShadowAlertDialog

/**
 * The provision button of the provisioning screen hands the site's grid profile (downloaded beforehand) and its
 * microinverters to the gateway.
 */
@RunWith(RobolectricTestRunner::class)
class ProvisionJobTest : GatewaySiteJobTest() {

    override fun site(): JsonObject = super.site().apply {
        add("inverters", JsonArray().apply {
            MICROS.forEach { serial ->
                add(JsonObject().apply {
                    addProperty("serial_number", serial)
                    addProperty("part_number", "800-00633-r02")
                })
            }
        })
        getAsJsonArray("envoys")[0].asJsonObject.addProperty("grid_profile_id", PROFILE_ID)
    }

    @Test
    fun provisionButtonProvisionsTheSitesMicroinverters() {
        cloud.addGridProfile(JsonObject().apply {
            addProperty("id", PROFILE_ID)
            addProperty("name", "IEEE 1547 Test Profile")
            addProperty("version", "1.2.0")
        }, PACKAGE)
        val main = openMain()
        downloadProfile(main)
        main.findViewById<BottomNavigationView>(R.id.bottomNavView).selectedItemId = R.id.navigation_systems
        idle(1000)
        openHubRow(main, SITE, "Provision devices")
        // The installer has the training certificate.
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE))
        idle(5000)
        val screen = shown(main, EnvoyProvisionFragment::class.java)
        assertNotNull("provisioning shown", screen)
        val button = screen!!.requireView().findViewById<AppCompatButton>(R.id.btn_provision_action)
        assertEquals(View.VISIBLE, button.visibility)
        tap(button)
        val end = System.currentTimeMillis() + 30000
        while (gateway.provisionedSerials(1) != MICROS && System.currentTimeMillis() < end) idle(200)
        idle(1000)

        assertArrayEquals(PACKAGE, gateway.uploadedFile(PROFILE_ID))
        assertEquals("IEEE 1547 Test Profile:1.2.0", gateway.get("installer/agf/index").asJsonObject["selected_profile"].asString)
        assertEquals(MICROS, gateway.provisionedSerials(1))
        val statusTexts = texts(screen.requireView().findViewById<RecyclerView>(R.id.rvProvisionStatus))
        assertTrue("$statusTexts", statusTexts.any { it.contains("(2/2)") })
        assertEquals(View.VISIBLE, button.visibility)
    }

    /** Menu -> Settings -> Manage profile -> the profile's Download; the phone's download service fetches it. */
    private fun downloadProfile(main: MainActivity) {
        fun top() = main.activeTab.fragment.activeFragment!!.requireView()
        tap(main.findViewById<View>(R.id.navigation_menu))
        idle()
        tap(top().findViewById<View>(R.id.tvMenuSettings))
        idle()
        tap(top().findViewById<View>(R.id.btZalleRioManageProfile))
        idle(3000)
        tap(rowWith(top().findViewById(R.id.rv_grid_profile), "IEEE 1547 Test Profile (1.2.0)").findViewById<View>(R.id.ivMoreOptions))
        idle()
        val options = shadowOf(app).latestPopupWindow.contentView.let { it as? ListView ?: (it as android.view.ViewGroup).getChildAt(0) as ListView }
        val item = (0 until options.adapter.count).first { (options.adapter.getItem(it) as android.view.MenuItem).itemId == R.id.download }
        options.performItemClick(null, item, options.adapter.getItemId(item))
        idle(2000)
        // The host has no download service (Robolectric's only records requests): the test plays it.
        val manager = app.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val id = manager.query(DownloadManager.Query()).use { it.moveToNext(); it.getLong(it.getColumnIndex(DownloadManager.COLUMN_ID)) }
        val request = Shadow.extract<ShadowDownloadManager.ShadowRequest>(shadowOf(manager).getRequest(id))
        val connection = URL(request.uri.toString()).openConnection()
        request.requestHeaders.forEach { connection.setRequestProperty(it.first, it.second) }
        File(request.destination.path!!).apply { parentFile?.mkdirs() }.writeBytes(connection.getInputStream().readBytes())
        request.status = DownloadManager.STATUS_SUCCESSFUL
        app.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id).setPackage(app.packageName))
        idle(2000)
    }

    private companion object {
        val MICROS = listOf("482211000001", "482211000002")
        const val PROFILE_ID = "5f0c0a1b2c3d4e5f60718293"
        val PACKAGE = "profile package".toByteArray()
    }
}
