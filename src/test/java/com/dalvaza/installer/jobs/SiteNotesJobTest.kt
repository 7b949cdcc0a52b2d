package com.dalvaza.installer.jobs

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.dalvaza.installer.utils.ui.dialog.EnErrorDialogFragment
import android.widget.EditText
import androidx.work.Configuration
import androidx.work.testing.WorkManagerTestInitHelper
import com.dalvaza.installer.R
import com.dalvaza.installer.view.custom.BottomOptionsSheet
import com.dalvaza.installer.view.home.MainActivity
import com.dalvaza.installer.view.systems.daltenor.notes.NotesAndAttachmentsFragment
import com.dalvaza.installer.view.systems.daltenor.notes.filenotes.PicsDocsFragment
import com.dalvaza.installer.view.systems.daltenor.notes.filenotes.UploadPictureDialogFragment
import com.dalvaza.installer.view.systems.daltenor.notes.textnotes.NoteDetailFragment
import com.dalvaza.installer.view.systems.daltenor.notes.textnotes.NotesFragment
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonArray
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SiteNotesJobTest : SiteStepsJobTest() {

    /** WorkManager's test driver in place of the device's scheduler, which runs the upload work. */
    override fun initWorkManager() {
        WorkManagerTestInitHelper.initializeTestWorkManager(app, Configuration.Builder().build())
    }

    /** From the site's Devices and Arrays list, a note, a photo and a document added to the site reach the cloud. */
    @Test
    fun notePhotoAndDocumentReachTheCloud() {
        cloud.setAbFeature("ITK_Site_Notes", true)
        val id = cloud.addSystem(EMAIL, site("Notes Site").apply { add("envoys", JsonArray()) })
        val main = openMain()
        val devices = openDevicesAndArrays(main, "Notes Site")
        tap(rowWith(devices.requireView().findViewById(R.id.rvDeviceArray), app.getString(R.string.add_site_notes_pics)))
        idle(2000)
        val notes = top(main) as NotesAndAttachmentsFragment
        tap(notes.childFragmentManager.fragments.filterIsInstance<NotesFragment>().single().requireView().findViewById<View>(R.id.fabAddNote))
        idle()
        val note = top(main) as NoteDetailFragment
        type(note.requireView().findViewById<EditText>(R.id.tvNoteDetails), "Meter behind the garage")
        tap(note.requireView().findViewById<View>(R.id.tvOne))
        idle(3000)
        assertEquals(listOf("Meter behind the garage"), cloud.notes(id).map { it.asJsonObject.get("note").asString })

        // A photo from the phone's gallery and a PDF document are uploaded to the site.
        val photo = File(app.cacheDir, "garage.png").apply {
            outputStream().use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        val document = File(app.cacheDir, "permit.pdf").apply { writeText("%PDF-1.4\n1 0 obj << /Type /Catalog >> endobj\ntrailer << /Root 1 0 R >>\n%%EOF\n") }
        tap(notes.requireView().findViewById<TabLayout>(R.id.tabLayoutNotesPicsDocs).getTabAt(1)!!.view)
        idle()
        val files = notes.childFragmentManager.fragments.filterIsInstance<PicsDocsFragment>().single()
        pick(main, files, R.string.select_image, photo)
        (files.childFragmentManager.findFragmentByTag("KEY_PICTURE_DIALOG_FRAGMENT") as UploadPictureDialogFragment)
            .requireView().findViewById<View>(R.id.btnUpload).let(::tap)
        idle(3000)
        pick(main, files, R.string.select_pdf, document)
        idle(3000)
        val uploads = cloud.attachments(id).map { cloud.upload(it.asJsonObject.get("attachment_path").asString.substringAfterLast("uploads/")).toList() }
        assertEquals(listOf(photo.readBytes().toList(), document.readBytes().toList()), uploads)
    }

    /** Taps upload and the option of its sheet; the phone's picker hands back the file. */
    private fun pick(main: MainActivity, files: PicsDocsFragment, option: Int, file: File) {
        tap(files.binding.fabUploadPicDoc)
        idle()
        val sheet = files.childFragmentManager.fragments.last { it is BottomOptionsSheet<*> }.requireView()
        tap(rowWith(sheet.findViewById(R.id.rvOptions), app.getString(option)))
        tap(sheet.findViewById<View>(R.id.tvDone))
        idle()
        val asked = shadowOf(main).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_GET_CONTENT, asked.action)
        shadowOf(main).receiveResult(asked, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        idle()
    }
}

/**
 * The phone turns while the warning for a note over 500 characters is shown: the system recreates the main screen,
 * and the old warning, whose texts and OK action are gone with the old screen, does not come back blank.
 */
@RunWith(RobolectricTestRunner::class)
class NoteLimitRecreateJobTest : SiteStepsJobTest() {

    @Test
    fun warningDoesNotComeBackBlank() {
        cloud.setAbFeature("ITK_Site_Notes", true)
        cloud.addSystem(EMAIL, site("Notes Site").apply { add("envoys", JsonArray()) })
        val main = openMain()
        tap(rowWith(openDevicesAndArrays(main, "Notes Site").requireView().findViewById(R.id.rvDeviceArray), app.getString(R.string.add_site_notes_pics)))
        idle(2000)
        val notes = top(main) as NotesAndAttachmentsFragment
        tap(notes.childFragmentManager.fragments.filterIsInstance<NotesFragment>().single().requireView().findViewById<View>(R.id.fabAddNote))
        idle()
        type((top(main) as NoteDetailFragment).requireView().findViewById<EditText>(R.id.tvNoteDetails), "a".repeat(501))
        idle()
        assertEquals(1, main.supportFragmentManager.fragments.count { it is EnErrorDialogFragment })
        val again = recreated(main)
        val title = app.getString(R.string.max_character_limit_for_note)
        again.supportFragmentManager.fragments.filterIsInstance<EnErrorDialogFragment>().forEach {
            assertTrue("warning shown without its title", composeNodes(it.requireDialog().window!!.decorView).any { node -> node.config.getOrNull(SemanticsProperties.Text)?.any { t -> t.text == title } == true })
        }
    }
}
