package com.dalvaza.installer.jobs

import android.content.DialogInterface
import android.view.View
import androidx.appcompat.widget.AppCompatButton
import androidx.recyclerview.widget.RecyclerView
import com.dalvaza.installer.R
import com.dalvaza.installer.view.systems.provision.EnvoyProvisionFragment
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAlertDialog

/** J10: the provision button of the provisioning screen hands the site's microinverters to the gateway. */
@RunWith(RobolectricTestRunner::class)
class ProvisionJobTest : GatewaySiteJobTest() {

    override fun site(): JsonObject = super.site().apply {
        add("inverters", JsonArray().apply {
            MICROS.forEach { serial ->
                add(JsonObject().apply {
                    addProperty("serial_number", serial)
                    addProperty("part_number", "800-00633-r02")
                })
            }
        })
    }

    @Test
    fun provisionButtonProvisionsTheSitesMicroinverters() {
        val main = openMain()
        openHubRow(main, SITE, "Provision devices")
        // The installer has the training certificate.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle(5000)
        val screen = shown(main, EnvoyProvisionFragment::class.java)
        assertNotNull("provisioning shown", screen)
        val button = screen!!.requireView().findViewById<AppCompatButton>(R.id.btn_provision_action)
        assertEquals(View.VISIBLE, button.visibility)
        button.performClick()
        idle(5000)

        assertEquals(MICROS, gateway.provisionedSerials(1))
        val statusTexts = texts(laidOut(screen.requireView().findViewById<RecyclerView>(R.id.rvProvisionStatus)))
        assertTrue("$statusTexts", statusTexts.any { it.contains("(2/2)") })
        assertEquals(View.VISIBLE, button.visibility)
    }

    private companion object {
        val MICROS = listOf("482211000001", "482211000002")
    }
}
