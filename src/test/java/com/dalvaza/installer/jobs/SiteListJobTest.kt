package com.dalvaza.installer.jobs

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.dalvaza.installer.R
import com.dalvaza.installer.view.sitelisting.SystemsListFragment
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The main screen lists the installer's sites from the cloud, the search narrows them, and the cloud's notice shows. */
@RunWith(RobolectricTestRunner::class)
class SiteListJobTest : SiteJobTest() {

    @Test
    fun siteListShowsTheCloudSitesSearchFindsOneAndTheNoticeShows() {
        cloud.addSystem(EMAIL, site("Harbor View", "Mobile"))
        cloud.addSystem(EMAIL, site("Oak Ridge", "Gulf Shores"))
        cloud.putData("/api/v4/enlighten_notices", JsonParser.parseString(
            """{"text_notices":[{"id":7,"message":"Portal maintenance tonight","notice_type":1,"dismissable":true,
               "created_at":"2026-12-01T00:00:00Z"}],"image_notices":[]}"""))
        val main = openMain()
        val list = main.top as SystemsListFragment
        waitFor { shownSites(list).size == 2 }
        assertEquals(setOf("Harbor View", "Oak Ridge"), shownSites(list).toSet())

        type(list.requireView().findViewById<EditText>(R.id.etSearch), "Oak")
        waitFor { shownSites(list).size == 1 }
        assertEquals(listOf("Oak Ridge"), shownSites(list))

        // On the first start the list's coach mark shows; "got it" closes it, and then the notices load.
        val help = main.supportFragmentManager.findFragmentByTag("dialog_tag") as DialogFragment
        tap(help.requireView().findViewById<View>(R.id.btCoachMarkGotIt))
        waitFor { list.childFragmentManager.findFragmentByTag("banner") != null }
        val banner = list.childFragmentManager.findFragmentByTag("banner")!!
        assertEquals("Portal maintenance tonight", banner.requireView().findViewById<TextView>(R.id.tvNoticeMsg).text.toString())
    }
}
