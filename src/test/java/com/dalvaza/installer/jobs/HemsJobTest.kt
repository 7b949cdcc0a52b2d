package com.dalvaza.installer.jobs

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalvaza.installer.R
import com.dalvaza.installer.hems.ui.fragment.HemsConfigurationFragment
import com.dalvaza.installer.hems.ui.fragment.HemsValidationFragment
import com.dalvaza.installer.model.data.Screen
import com.dalvaza.installer.view.systems.daltenor.DeviceAndArrayFragment
import com.dalvaza.installer.view.systems.gatewayconnectivity.GatewayConnectivityListFragment
import com.dalvaza.installer.view.systems.ixrolia.IxroLiaFragment
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HemsJobTest : SiteStepsJobTest() {

    /**
     * The HEMS group of Devices and Arrays takes the HEMS gateway's serial, with the site's gateway it links to, to the
     * cloud, which keeps it with the site; the group then reads 1/1. Once the owner authorized it, Post commissioning's HEMS
     * gateway configuration gets it activated and the step reads completed.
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
        tap(rowWith(group.findViewById<RecyclerView>(R.id.rvDeviceArray), hems))
        idle(3000)

        val validation = top(main) as HemsValidationFragment
        type(validation.requireView().findViewById<EditText>(R.id.et_serial_number), HEMS_SERIAL)
        tap(validation.requireView().findViewById<View>(R.id.continue_button_layout))
        idle(5000)
        val gateway = cloud.system(id).getAsJsonArray("hems_gateways").single().asJsonObject
        assertEquals(HEMS_SERIAL, gateway.get("serial_number").asString)
        val after = rowWith((top(main) as DeviceAndArrayFragment).requireView().findViewById(R.id.rvDeviceArray), hems.uppercase())
        assertTrue(texts(after).toString(), texts(after).contains(": 1/1"))
        assertEquals(GATEWAY_SERIAL, gateway.get("envoy_serial_number").asString)

        // The site's owner authorizes the HEMS gateway; the installer opens the site again and configures it.
        gateway.addProperty("authorized", true)
        cloud.changeSystem(id, JsonObject().apply { add("hems_gateways", JsonArray().apply { add(gateway) }) })
        main.onBackPressed()
        idle(1000)
        main.onBackPressed()
        idle(2000)
        openStep(main, "Hems Site", Screen.POST_COMMISSIONING)
        val configuration = app.getString(R.string.hems_gateway_configuration)
        tap(rowWith((top(main) as IxroLiaFragment).requireView().findViewById(R.id.rvScreenStateDetails), configuration))
        // The cloud answers the authorization, then the activation, on worker threads.
        val end = System.currentTimeMillis() + 15000
        while ((top(main) as? HemsConfigurationFragment)?.view?.findViewById<TextView>(R.id.tv_activation_status)?.text.isNullOrEmpty()
            && System.currentTimeMillis() < end) idle(200)
        val screen = top(main) as HemsConfigurationFragment
        assertEquals(app.getString(R.string.granted), screen.requireView().findViewById<TextView>(R.id.tv_authorization_status).text.toString())
        assertEquals(app.getString(R.string.active), screen.requireView().findViewById<TextView>(R.id.tv_activation_status).text.toString())
        assertTrue(cloud.system(id).getAsJsonArray("hems_gateways").single().asJsonObject.get("active").asBoolean)
        tap(screen.requireView().findViewById<View>(R.id.btn_bottom))
        idle(3000)
        val steps = top(main) as IxroLiaFragment
        assertTrue(texts(rowWith(steps.requireView().findViewById(R.id.rvScreenStateDetails), configuration)).contains(app.getString(R.string.completed)))

        // The hub's Gateway connectivity step lists both gateways on a screen that covers the hub whole.
        main.onBackPressed()
        idle(1000)
        main.onBackPressed()
        idle(2000)
        openStep(main, "Hems Site", Screen.GATEWAY_CONNECTIVITY)
        val list = (top(main) as GatewayConnectivityListFragment).requireView()
        assertEquals((list.parent as View).height, list.height)
    }

    private companion object {
        const val HEMS_SERIAL = "542301000456"
    }
}
