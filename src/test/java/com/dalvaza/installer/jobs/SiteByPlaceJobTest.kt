package com.dalvaza.installer.jobs

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalvaza.installer.R
import com.dalvaza.installer.standin.PlacesStandIn
import com.dalvaza.installer.view.sitelisting.SystemsListFragment
import com.dalvaza.installer.view.sitelisting.SystemsLocationSearchFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The site list's place search finds a town by its name, and picking it lists the sites of that town. */
@RunWith(RobolectricTestRunner::class)
class SiteByPlaceJobTest : SiteJobTest() {

    @Test
    fun aTownFoundByNameListsItsSites() {
        val places = PlacesStandIn().apply { start(); pointAppAtThis() }
        places.addPlace("Mobile", "Mobile, AL, USA")
        places.addPlace("Gulf Shores", "Gulf Shores, AL, USA")
        cloud.addSystem(EMAIL, site("Harbor View", "Mobile"))
        cloud.addSystem(EMAIL, site("Oak Ridge", "Gulf Shores"))
        val main = openMain()
        val list = main.top as SystemsListFragment
        waitFor { shownSites(list).size == 2 }

        tap(list.requireView().findViewById<View>(R.id.tbHome).findViewById<View>(R.id.tvHeader))
        idle(1000)
        val search = main.top as SystemsLocationSearchFragment
        val found = { rows(search.requireView().findViewById<RecyclerView>(R.id.rvLocation)).map { it.findViewById<TextView>(R.id.tvLocation).text.toString() } }
        type(search.requireView().findViewById<EditText>(R.id.etSearch), "Nowhere")
        idle(2000)
        assertEquals(emptyList<String>(), found())
        assertEquals(View.GONE, search.requireView().findViewById<View>(R.id.tvSearchLabel).visibility)

        type(search.requireView().findViewById<EditText>(R.id.etSearch), "gulf")
        waitFor { found().isNotEmpty() }
        assertEquals(listOf("Gulf Shores"), found())
        tap(rows(search.requireView().findViewById(R.id.rvLocation))[0])
        idle(1000)
        waitFor { shownSites(list) == listOf("Oak Ridge") }
        assertEquals(listOf("Oak Ridge"), shownSites(list))
    }
}
