package com.dalvaza.installer.jobs

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalvaza.installer.R
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * J19: from the support tab the installer opens the cases, writes a new case for one of the sites found by
 * its name and submits it; the support server holds the case and the app shows its number.
 */
@RunWith(RobolectricTestRunner::class)
class SupportJobTest : MainScreenJobTest() {

    @Test
    fun newCaseReachesTheSupportServer() {
        val siteId = cloud.addSystem(EMAIL, JsonParser.parseString("""{"system_name":"Maple Street","stage":3}""").asJsonObject)
        val main = openMain()

        val tabs = main.findViewById<BottomNavigationView>(R.id.bottomNavView)
        waitFor { tabs.menu.size() > 0 }
        tabs.selectedItemId = R.id.navigation_support
        idle()
        tapRow(main.top.requireView().findViewById(R.id.recylerview_support), main.getString(R.string.support_cases))
        main.top.requireView().findViewById<View>(R.id.fabCreateCase).performClick()
        idle()
        val form = main.top.requireView()
        form.findViewById<EditText>(R.id.etSiteName).setText("Maple")
        val found = form.findViewById<RecyclerView>(R.id.recylerviewSiteName)
        waitFor { (found.adapter?.itemCount ?: 0) > 0 }
        tapRow(found, "Maple Street")
        form.findViewById<EditText>(R.id.etSubject).setText("Gateway offline")
        form.findViewById<EditText>(R.id.etCaseDescription).setText("The gateway stopped reporting.")
        form.findViewById<View>(R.id.btnSubmitCase).performClick()
        val shown = form.findViewById<TextView>(R.id.caseNumber)
        waitFor { shown.text.isNotEmpty() }

        val case = cloud.supportCases().single()
        assertEquals(siteId.toString(), case.get("site_id").asString)
        assertEquals("Gateway offline", case.get("subject").asString)
        assertEquals(case.get("case_number").asString, shown.text.toString())
    }
}
