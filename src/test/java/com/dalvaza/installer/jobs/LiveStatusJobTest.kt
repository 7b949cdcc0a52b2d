package com.dalvaza.installer.jobs

import android.view.View
import android.widget.TextView
import com.dalvaza.installer.R
import com.dalvaza.installer.view.systems.livestatus.LiveStatusFragment
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The hub's live status row opens live status, which shows the figures the gateway reports and follows them. */
@RunWith(RobolectricTestRunner::class)
class LiveStatusJobTest : GatewaySiteJobTest() {

    /** A site whose gateway reports (stage 3): the hub offers live status. */
    override fun site(): JsonObject = super.site().apply { addProperty("stage", 3) }

    @Test
    fun liveStatusShowsTheGatewaysFigures() {
        gateway.put("ivp/eh/devs", JsonObject())
        gateway.put("ivp/livedata/status", liveData(2500000, 1800000))
        val main = openMain()
        openHubRow(main, SITE, "View live status")
        val live = shown(main, LiveStatusFragment::class.java)
        assertNotNull("live status shown", live)
        fun figure(tile: Int) = live!!.requireView().findViewById<View>(tile).findViewById<TextView>(R.id.mainText).text.toString()
        idle(3000)
        assertEquals("2500 W", figure(R.id.liveStatusSolar))
        assertEquals("1800 W", figure(R.id.liveStatusHome))
        // The gateway's figures change; the screen follows them.
        gateway.put("ivp/livedata/status", liveData(3100000, 900000))
        idle(6000)
        assertEquals("3100 W", figure(R.id.liveStatusSolar))
        assertEquals("900 W", figure(R.id.liveStatusHome))
    }

    /** The gateway's live data as ivp/livedata/status reports it, the stream on: production and consumption in mW. */
    private fun liveData(pv: Int, load: Int) = JsonParser.parseString("""{"connection":{"mqtt_state":"connected",
        "prov_state":"configured","auth_state":"ok","sc_stream":"enabled"},"meters":{"last_update":1,"soc":0,
        "main_relay_state":1,"gen_relay_state":0,"pv":{"agg_p_mw":$pv,"agg_s_mva":$pv},"storage":{"agg_p_mw":0,"agg_s_mva":0},
        "grid":{"agg_p_mw":${load - pv},"agg_s_mva":0},"load":{"agg_p_mw":$load,"agg_s_mva":$load},
        "generator":{"agg_p_mw":0,"agg_s_mva":0}},"tasks":{},"counters":{}}""")
}
