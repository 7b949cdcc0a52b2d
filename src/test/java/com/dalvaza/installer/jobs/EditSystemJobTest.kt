package com.dalvaza.installer.jobs

import android.app.AlertDialog
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import com.dalvaza.installer.R
import com.dalvaza.installer.view.systems.systemdetails.EditSystemDetailsFragment
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import java.util.Calendar

/** A site's details changed in the app's details form are saved in the cloud. */
@RunWith(RobolectricTestRunner::class)
class EditSystemJobTest : SiteJobTest() {

    @Test
    fun editedDetailsAreSavedInTheCloud() {
        val id = cloud.addSystem(EMAIL, site("Harbor View", "Mobile"))
        val main = openMain()
        val form = editSiteName(main, openSite(main, "Harbor View"), "Harbor View East")
        type(form.requireView().findViewById<EditText>(R.id.etCity), "Gulf Shores")
        tap(form.requireView().findViewById<View>(R.id.btSave))
        waitFor { cloud.system(id)!!.get("system_name").asString != "Harbor View" }

        val saved = cloud.system(id)!!
        assertEquals("Harbor View East", saved.get("system_name").asString)
        assertEquals("Gulf Shores", saved.getAsJsonObject("address").get("city").asString)
        assertEquals("US", saved.getAsJsonObject("address").get("country").asString)
        assertEquals("AL", saved.getAsJsonObject("address").get("state").asString)
        // Once saved, the form goes back as after a create: it asks to leave, and yes closes it.
        waitFor { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        tap((ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE))
        idle()
        assertTrue(main.top !is EditSystemDetailsFragment)
    }
}

/** A hardware installation date picked with its time in the details form is saved in the cloud with that time. */
@RunWith(RobolectricTestRunner::class)
class HardwareInstallationDateJobTest : SiteJobTest() {

    @Test
    fun pickedInstallationDateAndTimeAreSavedInTheCloud() {
        cloud.setAbFeature("ITK_Allow_Site_Permit_And_Installation", true)
        val id = cloud.addSystem(EMAIL, site("Harbor View", "Mobile"))
        val main = openMain()
        val form = editSiteName(main, openSite(main, "Harbor View"), "Harbor View")
        tap(form.requireView().findViewById<View>(R.id.cbStorage))
        tap(form.requireView().findViewById<View>(R.id.layoutStorageDetails).findViewById<View>(R.id.etHardwareInstallationDate))
        idle()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).let {
            it.updateDate(2024, Calendar.MARCH, 5)
            tap(it.getButton(DialogInterface.BUTTON_POSITIVE))
        }
        idle()
        (ShadowDialog.getLatestDialog() as TimePickerDialog).let {
            it.updateTime(9, 5)
            tap(it.getButton(DialogInterface.BUTTON_POSITIVE))
        }
        idle()
        tap(form.requireView().findViewById<View>(R.id.btSave))
        waitFor { cloud.system(id)!!.has("permit_details") }

        val storage = cloud.system(id)!!.getAsJsonObject("permit_details").getAsJsonObject("storage")
        val picked = Calendar.getInstance().apply { clear(); set(2024, Calendar.MARCH, 5, 9, 5) }.timeInMillis / 1000
        // The cloud keeps it in seconds; the form keeps the seconds of the moment the picker opened, the minute is the one picked.
        val saved = storage.get("hardware_installation_date")?.asLong
        assertEquals(picked, saved?.let { it - it % 60 })
    }
}

/** A permit date the site holds in the cloud shows in the details form and is saved back unchanged. */
@RunWith(RobolectricTestRunner::class)
class PermitDateSavedBackJobTest : SiteJobTest() {

    @Test
    fun heldPermitDateIsSavedBackUnchanged() {
        cloud.setAbFeature("ITK_Allow_Site_Permit_And_Installation", true)
        val signed = Calendar.getInstance().apply { clear(); set(2024, Calendar.MARCH, 5) }.timeInMillis / 1000
        val id = cloud.addSystem(EMAIL, site("Harbor View", "Mobile").apply {
            add("permit_details", JsonObject().apply {
                add("storage", JsonObject().apply { addProperty("contract_signed_date", signed) })
            })
        })
        val main = openMain()
        val form = editSiteName(main, openSite(main, "Harbor View"), "Harbor View East")
        val shown = form.requireView().findViewById<View>(R.id.layoutStorageDetails).findViewById<EditText>(R.id.etContractSignedDate)
        assertEquals("2024-03-05", shown.text.toString())
        tap(form.requireView().findViewById<View>(R.id.btSave))
        waitFor { cloud.system(id)!!.get("system_name").asString != "Harbor View" }

        val storage = cloud.system(id)!!.getAsJsonObject("permit_details").getAsJsonObject("storage")
        assertEquals(signed, storage.get("contract_signed_date").asLong)
    }
}
