package com.dalvaza.installer.jobs

import android.view.View
import android.webkit.CookieManager
import android.webkit.WebView
import androidx.recyclerview.widget.RecyclerView
import com.dalvaza.installer.R
import com.dalvaza.installer.view.systems.daltenor.evse.ui.SelreRoDetailFragment
import com.dalvaza.installer.view.systems.daltenor.evse.ui.SelreRoListFragment
import com.dalvaza.installer.view.systems.daltenor.evse.ui.SelreRoWebFragment
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class EvChargerJobTest : SiteStepsJobTest() {

    private fun charger(firmware: String) = JsonObject().apply {
        addProperty("serialNumber", SERIAL)
        addProperty("commissioningStatus", 1)
        addProperty("firmwareVersion", firmware)
        addProperty("status", "NORMAL")
    }

    /** The site's IQ EV CHARGER group on Devices and Arrays lists its chargers; a paired one opens its detail from the cloud. */
    @Test
    fun sitesChargersAndAChargersDetailOpen() {
        val id = cloud.addSystem(EMAIL, site("Charger Site").apply {
            add("envoys", JsonArray())
            addProperty("expected_ev_charger_count", 2)
        })
        cloud.putData("/service/evse_controller/$id/ev_chargers/summary", JsonObject().apply { add("data", JsonArray().apply { add(charger("25.1.0")) }) })
        cloud.putData("/service/evse_controller/$id/ev_chargers/$SERIAL/summary", JsonObject().apply { add("data", charger("25.3.7")) })
        val main = openMain()
        val devices = openDevicesAndArrays(main, "Charger Site")
        val group = rowWith(devices.requireView().findViewById(R.id.rvDeviceArray), app.getString(R.string.iq_ev_charger).uppercase())
        tap(rowWith(group.findViewById<RecyclerView>(R.id.rvDeviceArray), app.getString(R.string.iq_ev_charger)))
        idle(3000)

        val list = top(main) as SelreRoListFragment
        val chargers = list.requireView().findViewById<RecyclerView>(R.id.selreRoRecyclerView)
        val charger = app.getString(R.string.iq_ev_charger)
        assertEquals(listOf("$charger 1", SERIAL, "$charger 2", app.getString(R.string.not_provisioned)), texts(chargers).filter { it.startsWith(charger) || it == SERIAL || it == app.getString(R.string.not_provisioned) })
        tap(rowWith(chargers, SERIAL))
        idle(3000)
        val detail = top(main) as SelreRoDetailFragment
        assertTrue(texts(detail.requireView()).toString(), texts(detail.requireView()).any { it.contains("25.3.7") })

        // An unpaired charger opens the pairing page on the cloud setting; its script drives the BLE pairing, and the host's web view runs none.
        main.onBackPressed()
        idle(3000)
        tap(rowWith((top(main) as SelreRoListFragment).requireView().findViewById(R.id.selreRoRecyclerView), app.getString(R.string.not_provisioned)))
        idle(3000)
        val page = shadowOf((top(main) as SelreRoWebFragment).requireView().findViewById<WebView>(R.id.webview)).lastLoadedUrl
        assertTrue("$page", page.startsWith("javascript:enhoNotifyLifecycleState("))
        assertTrue(CookieManager.getInstance().getCookie(cloud.url() + "evse/").orEmpty().contains("_enlighten_4_session="))
    }

    private companion object {
        const val SERIAL = "202301000123"
    }
}
