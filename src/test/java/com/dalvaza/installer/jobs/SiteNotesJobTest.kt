package com.dalvaza.installer.jobs

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.Screen
import com.dalvaza.installer.view.custom.BottomOptionsSheet
import com.dalvaza.installer.view.systems.daltenor.DeviceAndArrayFragment
import com.dalvaza.installer.view.systems.daltenor.devicecount.DeviceCountFragment
import com.dalvaza.installer.view.systems.daltenor.notes.NotesAndAttachmentsFragment
import com.dalvaza.installer.view.systems.daltenor.notes.filenotes.PicsDocsFragment
import com.dalvaza.installer.view.systems.daltenor.notes.textnotes.NoteDetailFragment
import com.dalvaza.installer.view.systems.daltenor.notes.textnotes.NotesFragment
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonArray
import java.io.ByteArrayInputStream
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SiteNotesJobTest : SiteStepsJobTest() {

    /** J18: from the site's Devices and Arrays list, a note and a photo added to the site reach the cloud. */
    @Test
    fun noteAndPhotoReachTheCloud() {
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
        assertEquals(sent().toString(), listOf("MeterBehindTheGarage"), cloud.notes(id).map { it.asJsonObject.get("note").asString })

        notes.requireView().findViewById<TabLayout>(R.id.tabLayoutNotesPicsDocs).getTabAt(1)!!.select()
        idle()
        val pictures = notes.childFragmentManager.fragments.filterIsInstance<PicsDocsFragment>().single()
        pictures.requireView().findViewById<View>(R.id.fabUploadPicDoc).performClick()
        idle()
        val options = pictures.childFragmentManager.fragments.first { it is BottomOptionsSheet<*> }
        rowWith(options.requireView().findViewById(R.id.rvOptions), app.getString(R.string.select_image)).performClick()
        options.requireView().findViewById<View>(R.id.tvDone).performClick()
        idle()
        val photo = Uri.parse("content://media/external/images/media/7")
        shadowOf(app.contentResolver).registerInputStream(photo, ByteArrayInputStream(PHOTO))
        shadowOf(main).receiveResult(shadowOf(main).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(photo))
        idle()
        pictures.childFragmentManager.findFragmentByTag("KEY_PICTURE_DIALOG_FRAGMENT")!!.requireView().findViewById<View>(R.id.btnUpload).performClick()
        idle(5000)

        val attachment = (cloud.attachments(id).singleOrNull() ?: throw AssertionError("no attachment; sent: ${sent()}")).asJsonObject
        assertArrayEquals(PHOTO, cloud.upload(attachment.get("attachment_path").asString.substringAfterLast('/')))
    }

    /** The requests the cloud received so far (method and path), for a failure's message. */
    private fun sent(): List<String> =
        generateSequence { cloud.server().takeRequest(0, TimeUnit.SECONDS) }.map { "${it.method} ${it.path}" }.toList()

    private companion object {
        val PHOTO = byteArrayOf(0xFF.toByte(), 0xD8.toByte(), 0xFF.toByte(), 0xE0.toByte(), 1, 2, 3, 4)
    }
}
