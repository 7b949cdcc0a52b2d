package com.dalvaza.installer.jobs

import android.view.View
import android.widget.EditText
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.Screen
import com.dalvaza.installer.view.systems.daltenor.DeviceAndArrayFragment
import com.dalvaza.installer.view.systems.daltenor.devicecount.DeviceCountFragment
import com.dalvaza.installer.view.systems.daltenor.notes.NotesAndAttachmentsFragment
import com.dalvaza.installer.view.systems.daltenor.notes.textnotes.NoteDetailFragment
import com.dalvaza.installer.view.systems.daltenor.notes.textnotes.NotesFragment
import com.google.gson.JsonArray
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SiteNotesJobTest : SiteStepsJobTest() {

    /** J18: from the site's Devices and Arrays list, a note added to the site reaches the cloud. */
    @Test
    fun noteReachesTheCloud() {
        cloud.setAbFeature("ITK_Site_Notes", true)
        val id = cloud.addSystem(EMAIL, site("Notes Site").apply { add("envoys", JsonArray()) })
        val main = openMain()
        openStep(main, "Notes Site", Screen.DEVICE_AND_ARRAY)
        val counts = top(main) as DeviceCountFragment
        laidOut(counts.requireView().findViewById(R.id.deviceArray)).getChildAt(0).findViewById<View>(R.id.ivAdd).performClick()
        counts.requireView().findViewById<View>(R.id.bDone).performClick()
        idle(3000)

        val devices = top(main) as DeviceAndArrayFragment
        rowWith(devices.requireView().findViewById(R.id.rvDeviceArray), app.getString(R.string.add_site_notes_pics)).performClick()
        idle(2000)
        val notes = top(main) as NotesAndAttachmentsFragment
        notes.childFragmentManager.fragments.filterIsInstance<NotesFragment>().single().requireView().findViewById<View>(R.id.fabAddNote).performClick()
        idle()
        val note = top(main) as NoteDetailFragment
        // One word: the note screen clears a text that holds a space or a line break.
        note.requireView().findViewById<EditText>(R.id.tvNoteDetails).setText("MeterBehindTheGarage")
        note.requireView().findViewById<View>(R.id.tvOne).performClick()
        idle(3000)
        assertEquals(listOf("MeterBehindTheGarage"), cloud.notes(id).map { it.asJsonObject.get("note").asString })
    }
}
