package com.dalvaza.installer.jobs

import android.content.DialogInterface
import android.view.View
import android.app.AlertDialog
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.DeviceType
import com.dalvaza.installer.model.data.Screen
import com.dalvaza.installer.view.systems.daltenor.DeviceAndArrayFragment
import com.dalvaza.installer.view.systems.daltenor.envoy.EnvoyDetailsFragment
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class GatewayDetailsJobTest : SiteStepsJobTest() {

    /**
     * From the site's Devices and Arrays the site's one gateway opens its details; deleting it (confirmed) retires
     * it from the cloud.
     */
    @Test
    fun gatewayOpenedFromDevicesAndDeleted() {
        val id = cloud.addSystem(EMAIL, site("Gateway Site").apply {
            addProperty("expected_envoy_count", 1)
            add("envoys", JsonArray().apply { add(JsonObject().apply {
                addProperty("serial_number", GATEWAY_SERIAL)
                addProperty("part_number", "800-00654-r08")
            }) })
        })
        val main = openMain()
        openStep(main, "Gateway Site", Screen.DEVICE_AND_ARRAY)
        val groups = rows((top(main) as DeviceAndArrayFragment).requireView().findViewById(R.id.rvDeviceArray))
        (groups.firstOrNull { it.tag == DeviceType.ENVOY } ?: throw AssertionError("no gateway in ${groups.map { it.tag }}")).let(::tap)
        idle()

        val details = top(main) as EnvoyDetailsFragment
        assertEquals(GATEWAY_SERIAL, details.envoy.serialNumber)
        tap(details.requireView().findViewById<View>(R.id.btDeleteEnvoy))
        tap((ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE))
        val deadline = System.currentTimeMillis() + 20_000
        while (cloud.system(id).getAsJsonArray("envoys").size() > 0 && System.currentTimeMillis() < deadline) idle()
        assertEquals(0, cloud.system(id).getAsJsonArray("envoys").size())
    }
}
