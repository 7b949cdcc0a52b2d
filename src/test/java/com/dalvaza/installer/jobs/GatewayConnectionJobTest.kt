package com.dalvaza.installer.jobs

import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.dalvaza.installer.R
import com.dalvaza.installer.standin.GatewayStandIn
import com.dalvaza.installer.view.custom.BottomConnectOtherNetworkSheet
import com.dalvaza.installer.view.support.connecttoenvoy.SelroBexActivity
import com.dalvaza.installer.view.systems.selrobex.EnvoyDiagnosticFragment
import com.dalvaza.installer.view.systems.selrobex.EnvoyDiagnosticResultsFragment
import com.dalvaza.installer.view.systems.selrobex.SelroBexFragment
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A pull to refresh reads the gateway's status again; the gateway joins a Wi-Fi network picked on its Wi-Fi screen, then pings an address from its diagnostics. */
@RunWith(RobolectricTestRunner::class)
class GatewayWifiJobTest : SiteStepsJobTest() {

    @Test
    fun gatewayJoinsWifiAndPings() {
        val gateway = GatewayStandIn(GATEWAY_SERIAL, "800-00654-r08", "D8.2.4264")
        gateway.put("admin/lib/wireless_display.json", JsonParser.parseString("""{"current_network":{},"sites":[
            {"ssid":"Home-1","mac":"00:11:22:33:44:01","bars":4,"channel":"6","secured":true,"security_mode":"WPA2 Personal",
             "encryption_type":"CCMP","is_current_ssid":false,"unsupported":false,"wps":false},
            {"ssid":"Home-2","mac":"00:11:22:33:44:02","bars":2,"channel":"11","secured":true,"security_mode":"WPA2 Personal",
             "encryption_type":"CCMP","is_current_ssid":false,"unsupported":false,"wps":false}]}"""))
        gateway.startHttps()
        try {
            val main = openGatewayStep(gateway)

            // The gateway's status, with a new Ethernet address: a pull to refresh reads it and the screen shows it.
            gateway.put("home.json", gateway.get("home.json").asJsonObject.apply {
                getAsJsonObject("network").getAsJsonArray("interfaces")[0].asJsonObject.addProperty("ip", "192.168.1.21")
            })
            val screen = top(main) as SelroBexFragment
            pull(screen.binding.layoutPullToRefresh)
            idle(3000)
            val ethernet = screen.binding.layoutEnvoyConnectAPModeDetails.connectivityDetails.viewEthernet
            assertEquals("192.168.1.21", onScreen(ethernet.findViewById<TextView>(R.id.tvIpAddress)).text.toString())

            // Wi-Fi: pick the second network the gateway scanned, type its password and connect.
            tap((top(main) as SelroBexFragment).binding.layoutEnvoyConnectAPModeDetails.connectivityDetails.viewWifi)
            val wifi = next(main, SelroBexActivity::class.java)
            idle(2000)
            tap(wifi.findViewById<View>(R.id.ssidContainer))
            idle()
            val sheet = wifi.supportFragmentManager.fragments.first { it is BottomConnectOtherNetworkSheet<*> }.requireView()
            tap(rowWith(sheet.findViewById(R.id.rvOptions), "Home-2"))
            tap(sheet.findViewById<View>(R.id.layout_select_network_stack).findViewById<View>(R.id.tvDone))
            idle()
            type(wifi.findViewById<EditText>(R.id.etPassword), "home-2-secret")
            tap(wifi.findViewById<View>(R.id.btnConnect))
            idle(3000)

            val join = gateway.commands().last { it.get("path").asString == "admin/lib/wireless_display.json" }.getAsJsonObject("body")
            assertEquals("home-2-secret", join.get("password").asString)
            val current = gateway.get("admin/lib/wireless_display.json").asJsonObject.getAsJsonObject("current_network")
            assertEquals("Home-2", current.get("ssid").asString)
            assertTrue(wifi.findViewById<TextView>(R.id.tv_wifi_name).text.contains("Home-2"))

            // Diagnostics: a ping with no address is refused on the phone; one with an address runs on the gateway.
            tap((top(main) as SelroBexFragment).binding.layoutEnvoyConnectAPModeDetails.diagnosticTools)
            idle()
            val tools = top(main) as EnvoyDiagnosticFragment
            tap(tools.requireView().findViewById<View>(R.id.btnPing))
            idle()
            assertTrue(gateway.commands().none { it.getAsJsonObject("body")?.get("fname")?.asString == "ping" })
            type(tools.requireView().findViewById<EditText>(R.id.editTextIP), "127.0.0.1")
            tap(tools.requireView().findViewById<View>(R.id.btnPing))
            idle(3000)
            val results = top(main) as EnvoyDiagnosticResultsFragment
            assertTrue(results.requireView().findViewById<TextView>(R.id.tvPingResults).text.contains("64 bytes from 127.0.0.1"))
        } finally {
            gateway.shutdown()
        }
    }

    /** A finger drawn down [view] where the screen shows it, from its top to its bottom: past the refresh distance. */
    private fun pull(view: View) {
        val bottom = onScreen(view).height - 10f
        listOf(MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_MOVE to 60f, MotionEvent.ACTION_MOVE to bottom, MotionEvent.ACTION_UP to bottom)
            .forEach { (action, y) -> view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 100f, y, 0)) }
    }
}
