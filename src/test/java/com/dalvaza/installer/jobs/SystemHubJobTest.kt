package com.dalvaza.installer.jobs

import android.view.View
import com.dalvaza.installer.R
import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.utils.service.SiteDataManager
import com.dalvaza.installer.view.sitelisting.SystemsListFragment
import com.dalvaza.installer.view.systems.systemstatus.SystemStatusFragment
import com.google.gson.JsonObject
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * A site opened from the list shows its hub with the steps, and the hub's sync brings in what changed in the
 * cloud; back from the hub returns to the list, and the hub's sync sends what was changed offline.
 */
@RunWith(RobolectricTestRunner::class)
class SystemHubJobTest : SiteJobTest() {

    @Test
    fun hubShowsTheSiteSyncsBothWaysAndBackReturnsToTheList() {
        val id = cloud.addSystem(EMAIL, site("Harbor View", "Mobile"))
        val next = cloud.addSystem(EMAIL, site("Oak Ridge"))
        val main = openMain()
        val hub = openSite(main, "Harbor View")

        // Renamed on the web portal meanwhile; the hub's sync icon brings the new name.
        cloud.changeSystem(id, JsonObject().apply { addProperty("system_name", "Harbor View East") })
        tap(hub.requireView().findViewById<View>(R.id.tb_system_status).findViewById<View>(R.id.ivTwo))
        val stored = { runBlocking { DatabaseHelper.getInstance(app).systemDao().fetchSystemByIdAsync(id) }?.systemName }
        waitFor { hub.title == "Harbor View East" && stored() == "Harbor View East" }
        assertEquals("Harbor View East", hub.title)
        assertEquals("Harbor View East", stored())

        // The hub's back arrow returns to the list and closes the site; the next site opens.
        tap(hub.requireView().findViewById<View>(R.id.tb_system_status).findViewById<View>(R.id.ivBack))
        idle(1000)
        assertTrue(main.top is SystemsListFragment)
        assertNull(SiteDataManager.getInstance().site)
        val nextHub = openSite(main, "Oak Ridge")

        // Renamed offline; back online, the hub's sync sends it to the cloud.
        online(false)
        tap(editSiteName(main, nextHub, "Oak Ridge West").requireView().findViewById<View>(R.id.btSave))
        idle(2000)
        backUntil(main) { main.top is SystemStatusFragment }
        online(true)
        tap(nextHub.requireView().findViewById<View>(R.id.tb_system_status).findViewById<View>(R.id.ivTwo))
        waitFor { cloud.system(next)!!.get("system_name").asString == "Oak Ridge West" }
        assertEquals("Oak Ridge West", cloud.system(next)!!.get("system_name").asString)
    }
}
