package com.dalvaza.installer.jobs

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalvaza.installer.R
import com.dalvaza.installer.hems.ui.fragment.HemsConfigurationFragment
import com.dalvaza.installer.hems.ui.fragment.HemsValidationFragment
import com.dalvaza.installer.model.data.Screen
import com.dalvaza.installer.view.home.MainActivity
import com.dalvaza.installer.view.systems.daltenor.DeviceAndArrayFragment
import com.dalvaza.installer.view.systems.gatewayconnectivity.GatewayConnectivityListFragment
import com.dalvaza.installer.view.systems.ixrolia.IxroLiaFragment
import com.dalvaza.installer.view.systems.selrobex.SelroBexFragment
import com.dalvaza.installer.view.systems.systemstatus.SystemStatusFragment
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HemsJobTest : SiteStepsJobTest() {

    private fun hubStep(main: MainActivity, step: Screen) {
        val hub = top(main) as SystemStatusFragment
        rows(hub.requireView().findViewById(R.id.rv_status_list)).first { (it.tag as? Int)?.let { i -> hub.systemStatus[i].screen } == step }.performClick()
        idle(3000)
    }

    /**
     * J23: the HEMS group of Devices and Arrays takes the gateway's serial to the cloud; once its owner has authorized
     * it, post commissioning's HEMS step shows it granted and, after the cloud activates it, active; the hub's gateway
     * connectivity then lists both gateways.
     */
    @Test
    fun hemsGatewayIsValidatedAndConfigured() {
        val id = cloud.addSystem(EMAIL, site("Hems Site").apply {
            addProperty("stage", 2)
            addProperty("expected_envoy_count", 1)
            add("envoys", JsonArray().apply { add(JsonObject().apply { addProperty("serial_number", GATEWAY_SERIAL); addProperty("part_number", "800-00654-r08") }) })
            add("meters", JsonArray())
            add("hems_device_count", JsonArray().apply { add(JsonObject().apply { addProperty("hems_gateway_ref_id", 0); addProperty("exp_heat_pump_count", 1) }) })
        })
        val main = openMain()
        openStep(main, "Hems Site", Screen.DEVICE_AND_ARRAY)
        val devices = top(main) as DeviceAndArrayFragment
        val hems = app.getString(R.string.hems)
        val group = rowWith(devices.requireView().findViewById(R.id.rvDeviceArray), hems.uppercase())
        assertTrue(texts(group).toString(), texts(group).contains(": 0/1"))
        rowWith(group.findViewById<RecyclerView>(R.id.rvDeviceArray), hems).performClick()
        idle(3000)

        val validation = top(main) as HemsValidationFragment
        validation.requireView().findViewById<EditText>(R.id.et_serial_number).setText(HEMS_SERIAL)
        validation.requireView().findViewById<View>(R.id.continue_button_layout).performClick()
        idle(5000)
        val gateway = cloud.system(id).getAsJsonArray("hems_gateways").single().asJsonObject
        assertEquals(HEMS_SERIAL, gateway.get("serial_number").asString)
        while (true) { val r = cloud.server().takeRequest(0, java.util.concurrent.TimeUnit.SECONDS) ?: break; println("DBG " + r.method + " " + r.path + " " + r.getHeader("hems-auth-token")?.take(10)) }
        println("DBG top=" + top(main) + " sys=" + (top(main) as DeviceAndArrayFragment).system?.hemsGateways + " site=" + com.dalvaza.installer.utils.service.SiteDataManager.getInstance().site?.systemId + " " + com.dalvaza.installer.utils.service.SiteDataManager.getInstance().site?.hemsGateways + " status=" + com.dalvaza.installer.utils.service.SiteDataManager.getInstance().siteStatus?.hemsGateways + " same=" + (com.dalvaza.installer.utils.service.SiteDataManager.getInstance().site === (top(main) as DeviceAndArrayFragment).system))
        val validated = texts(rowWith((top(main) as DeviceAndArrayFragment).requireView().findViewById(R.id.rvDeviceArray), hems.uppercase()))
        assertTrue(validated.toString(), validated.contains(": 1/1"))

        // The owner authorizes the gateway.
        cloud.changeSystem(id, JsonObject().apply { add("hems_gateways", JsonArray().apply { add(gateway.deepCopy().apply { addProperty("authorized", true) }) }) })
        main.onBackPressed()
        idle(3000)
        hubStep(main, Screen.POST_COMMISSIONING)
        rowWith(shown(main, IxroLiaFragment::class.java)!!.requireView().findViewById(R.id.rvScreenStateDetails), app.getString(R.string.hems_gateway_configuration)).performClick()
        idle(3000)
        val config = top(main) as HemsConfigurationFragment
        fun status(view: Int) = config.requireView().findViewById<TextView>(view).text.toString()
        assertEquals(app.getString(R.string.granted), status(R.id.tv_authorization_status))
        assertEquals(app.getString(R.string.pending), status(R.id.tv_activation_status))

        // The cloud activates it; the installer refreshes the status and continues.
        cloud.changeSystem(id, JsonObject().apply { add("hems_gateways", JsonArray().apply { add(gateway.deepCopy().apply { addProperty("authorized", true); addProperty("active", true) }) }) })
        config.requireView().findViewById<TextView>(R.id.btn_bottom).performClick()
        idle(3000)
        assertEquals(app.getString(R.string.active), status(R.id.tv_activation_status))
        assertEquals(app.getString(R.string._continue), status(R.id.btn_bottom))
        config.requireView().findViewById<TextView>(R.id.btn_bottom).performClick()
        idle(3000)
        main.onBackPressed()
        idle(3000)

        hubStep(main, Screen.GATEWAY_CONNECTIVITY)
        val connectivity = top(main) as GatewayConnectivityListFragment
        connectivity.requireView().findViewById<View>(R.id.iqGateway).performClick()
        idle(3000)
        assertTrue(top(main) is SelroBexFragment)
    }

    private companion object {
        const val HEMS_SERIAL = "542301000456"
    }
}
