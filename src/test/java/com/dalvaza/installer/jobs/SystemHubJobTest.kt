package com.dalvaza.installer.jobs

import android.view.View
import com.dalvaza.installer.R
import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.google.gson.JsonObject
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J07: a site opened from the list shows its hub with the steps, and the hub's sync brings in what changed in the cloud. */
@RunWith(RobolectricTestRunner::class)
class SystemHubJobTest : SiteJobTest() {

    @Test
    fun hubShowsTheSiteAndSyncBringsInTheCloudsChange() {
        val id = cloud.addSystem(EMAIL, site("Harbor View", "Mobile"))
        val main = openMain()
        val hub = openSite(main, "Harbor View")

        // Renamed on the web portal meanwhile; the hub's sync icon brings the new name.
        cloud.changeSystem(id, JsonObject().apply { addProperty("system_name", "Harbor View East") })
        hub.requireView().findViewById<View>(R.id.tb_system_status).findViewById<View>(R.id.ivTwo).performClick()
        val stored = { runBlocking { DatabaseHelper.getInstance(app).systemDao().fetchSystemByIdAsync(id) }?.systemName }
        waitFor { hub.title == "Harbor View East" && stored() == "Harbor View East" }
        assertEquals("Harbor View East", hub.title)
        assertEquals("Harbor View East", stored())
    }
}
