package com.dalvaza.installer.jobs

import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.dalvaza.installer.R
import com.dalvaza.installer.hems.ui.fragment.HemsValidationFragment
import com.dalvaza.installer.model.data.Screen
import com.dalvaza.installer.view.systems.daltenor.DeviceAndArrayFragment
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HemsJobTest : SiteStepsJobTest() {

    /** J23: the HEMS group of Devices and Arrays takes the HEMS gateway's serial to the cloud, which keeps it with the site; the group then reads 1/1. */
    @Test
    fun hemsGatewayIsValidated() {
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
        val after = rowWith((top(main) as DeviceAndArrayFragment).requireView().findViewById(R.id.rvDeviceArray), hems.uppercase())
        assertTrue(texts(after).toString(), texts(after).contains(": 1/1"))
    }

    private companion object {
        const val HEMS_SERIAL = "542301000456"
    }
}
