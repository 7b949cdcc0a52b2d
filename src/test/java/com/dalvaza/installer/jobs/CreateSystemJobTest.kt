package com.dalvaza.installer.jobs

import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.dalvaza.installer.R
import com.dalvaza.installer.view.custom.AssociateAccountDialog
import com.dalvaza.installer.view.custom.BottomOptionsSheet
import com.dalvaza.installer.view.home.MainActivity
import com.dalvaza.installer.view.sitelisting.SystemsListFragment
import com.dalvaza.installer.view.systems.systemdetails.EditSystemDetailsFragment
import com.dalvaza.installer.view.systems.systemstatus.SystemStatusFragment
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A site made with the list's add button, its hub's details step and the form's pickers is created in the cloud (with the owner account the cloud knows for the email), listed and opens. */
@RunWith(RobolectricTestRunner::class)
class CreateSystemJobTest : SiteJobTest() {

    @Test
    fun createdSiteIsInTheCloudAndTheList() {
        cloud.addGridProfile(JsonParser.parseString("""{"id":"gp-us-1","name":"IEEE 1547 2018","countries":["US"]}""").asJsonObject,
            "profile".toByteArray())
        cloud.addHomeowner(JsonParser.parseString("""{"email":"ada@example.com","first_name":"Ada","last_name":"Lane-Hart","phone":"2515550100"}""").asJsonObject)
        val main = openMain()
        val list = main.top as SystemsListFragment
        tap(list.requireView().findViewById<View>(R.id.fabAdd))
        idle(1000)
        val hub = main.top as SystemStatusFragment
        waitFor { hub.systemStatus.isNotEmpty() }
        tap(rows(hub.requireView().findViewById(R.id.rv_status_list))[0])
        idle(2000)

        val form = (main.top as EditSystemDetailsFragment).requireView()
        fun type(id: Int, text: String) = type(form.findViewById<EditText>(id), text)
        type(R.id.etSysName, "Bay Cottage")
        type(R.id.etFirstName, "Ada")
        type(R.id.etLastName, "Lane")
        type(R.id.etStreetAdd1, "5 Bay Road")
        type(R.id.etCity, "Mobile")
        type(R.id.etZipCode, "36602")
        tap(form.findViewById<View>(R.id.etCountry))
        pick(main, "United States")
        tap(form.findViewById<View>(R.id.etState))
        pick(main, "Alabama")
        tap(form.findViewById<View>(R.id.etZalleRio))
        pick(main, "IEEE 1547 2018")
        tap(form.findViewById<View>(R.id.etOwnerType))
        pick(main, "Commercial")

        // The owner's email is required: the form refuses to save without it.
        tap(form.findViewById<View>(R.id.btSave))
        idle(2000)
        assertEquals(emptyList<Long>(), cloud.systemIds())
        type(R.id.etEmail, "ada@example.com")
        tap(form.findViewById<View>(R.id.btSave))
        // The cloud knows the email as Ada Lane-Hart's account: the user takes that account.
        waitFor { main.supportFragmentManager.fragments.any { it is AssociateAccountDialog && it.isResumed } }
        tap(main.supportFragmentManager.fragments.first { it is AssociateAccountDialog }.requireView().findViewById<View>(R.id.btnAssociateAccount))
        waitFor { cloud.systemIds().isNotEmpty() }

        val saved = cloud.system(cloud.systemIds().single())!!
        assertEquals("Bay Cottage", saved.get("system_name").asString)
        assertEquals("ada@example.com", saved.getAsJsonObject("owner").get("email").asString)
        assertEquals("Lane-Hart", saved.getAsJsonObject("owner").get("last_name").asString)
        assertEquals("US", saved.getAsJsonObject("address").get("country").asString)
        assertEquals("AL", saved.getAsJsonObject("address").get("state").asString)
        assertEquals("gp-us-1", saved.get("requested_profile").asString)
        assertEquals("commercial", saved.get("system_type").asString)
        // Once created, the form goes back to the site list, which lists the new site.
        waitFor { (main.top as? SystemsListFragment)?.let { "Bay Cottage" in shownSites(it) } == true }
        assertEquals(listOf("Bay Cottage"), shownSites(main.top as SystemsListFragment))
        assertEquals("Bay Cottage", openSite(main, "Bay Cottage").title)
    }

    /** Picks [option] in the option sheet on top, as a user does: search, tap the row, done. */
    private fun pick(main: MainActivity, option: String) {
        idle(1000)
        val sheet = main.supportFragmentManager.fragments.last { it is BottomOptionsSheet<*> }.requireView()
        sheet.findViewById<EditText>(R.id.et_search).takeIf { it.isShown }?.let { type(it, option) }
        idle()
        tap(row(sheet.findViewById<RecyclerView>(R.id.rvOptions)) { row -> texts(row).any { option in it } })
        tap(sheet.findViewById<View>(R.id.tvDone))
        idle()
    }
}
