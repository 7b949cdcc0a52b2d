package com.dalvaza.installer.jobs

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.DialogInterface
import android.content.Intent
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.net.Uri
import android.provider.OpenableColumns
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.dalvaza.installer.utils.ui.dialog.EnErrorDialogFragment
import android.widget.EditText
import androidx.work.Configuration
import androidx.work.testing.WorkManagerTestInitHelper
import com.dalvaza.installer.R
import com.dalvaza.installer.view.custom.BottomOptionsSheet
import com.dalvaza.installer.view.home.MainActivity
import com.dalvaza.installer.view.login.LoginActivity
import com.dalvaza.installer.view.systems.daltenor.notes.NotesAndAttachmentsFragment
import com.dalvaza.installer.view.systems.daltenor.notes.filenotes.PicsDocsFragment
import com.dalvaza.installer.view.systems.daltenor.notes.filenotes.UploadPictureDialogFragment
import com.dalvaza.installer.view.systems.daltenor.notes.textnotes.NoteDetailFragment
import com.dalvaza.installer.view.systems.daltenor.notes.textnotes.NotesFragment
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonArray
import java.io.File
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class SiteNotesJobTest : NotesTabJobTest() {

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
        openNotes(main)
        val notes = top(main) as NotesAndAttachmentsFragment
        tap(notes.childFragmentManager.fragments.filterIsInstance<NotesFragment>().single().requireView().findViewById<View>(R.id.fabAddNote))
        idle()
        val note = top(main) as NoteDetailFragment
        type(note.requireView().findViewById<EditText>(R.id.tvNoteDetails), "Meter behind the garage")
        tap(note.requireView().findViewById<View>(R.id.tvOne))
        idle(3000)
        assertEquals(listOf("Meter behind the garage"), cloud.notes(id).map { it.asJsonObject.get("note").asString })

        // A photo from the phone's gallery and a PDF document are uploaded to the site.
        val photo = photo()
        val document = File(app.cacheDir, "permit.pdf").apply { writeText("%PDF-1.4\n1 0 obj << /Type /Catalog >> endobj\ntrailer << /Root 1 0 R >>\n%%EOF\n") }
        val files = openFiles(notes)
        pick(main, files, R.string.select_image, photo)
        (files.childFragmentManager.findFragmentByTag("KEY_PICTURE_DIALOG_FRAGMENT") as UploadPictureDialogFragment)
            .requireView().findViewById<View>(R.id.btnUpload).let(::tap)
        idle(3000)
        pick(main, files, R.string.select_pdf, document)
        idle(3000)
        val uploads = cloud.attachments(id).map { cloud.upload(it.asJsonObject.get("attachment_path").asString.substringAfterLast("uploads/")).toList() }
        assertEquals(listOf(photo.readBytes().toList(), document.readBytes().toList()), uploads)
    }
}

/**
 * The phone turns while the warning for a note over 500 characters is shown: the system recreates the main screen,
 * and the old warning, whose texts and OK action are gone with the old screen, does not come back blank.
 */
@RunWith(RobolectricTestRunner::class)
class NoteLimitRecreateJobTest : NotesTabJobTest() {

    @Test
    fun warningDoesNotComeBackBlank() {
        cloud.setAbFeature("ITK_Site_Notes", true)
        cloud.addSystem(EMAIL, site("Notes Site").apply { add("envoys", JsonArray()) })
        val main = openMain()
        openNotes(main)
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

/** A note deleted from its row's menu, once the installer confirms, is gone from the site. */
@RunWith(RobolectricTestRunner::class)
class NoteDeleteJobTest : NotesTabJobTest() {

    @Test
    fun noteDeletedFromItsMenu() {
        cloud.setAbFeature("ITK_Site_Notes", true)
        val id = cloud.addSystem(EMAIL, site("Notes Site").apply { add("envoys", JsonArray()) })
        val main = openMain()
        openNotes(main)
        addNote(main, "Meter behind the garage")
        tap(rowWith(shown(main, NotesFragment::class.java)!!.requireView().findViewById(R.id.rvNotes), "Meter behind the garage").findViewById<View>(R.id.ivMoreOptions))
        idle()
        val options = shadowOf(app).latestPopupWindow.contentView.let { it as? ListView ?: (it as ViewGroup).getChildAt(0) as ListView }
        val item = (0 until options.adapter.count).first { (options.adapter.getItem(it) as MenuItem).itemId == R.id.delete_option }
        options.performItemClick(null, item, options.adapter.getItemId(item))
        idle()
        val confirm = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("confirmation asked", app.getString(R.string.delete_note_warning), confirm?.let { shadowOf(it).message.toString() })
        tap(confirm.getButton(DialogInterface.BUTTON_POSITIVE))
        idle(2000)
        assertEquals(0, cloud.notes(id).size())
    }
}

/**
 * A note is saved and its screen closes; the phone then sends the app to the background and back. The closed screen
 * does not hand its save on again: the notes are not asked for anew.
 */
@RunWith(RobolectricTestRunner::class)
class NoteSavedOnceJobTest : NotesTabJobTest() {

    @Test
    fun closedNoteScreenStaysDone() {
        cloud.setAbFeature("ITK_Site_Notes", true)
        cloud.addSystem(EMAIL, site("Notes Site").apply { add("envoys", JsonArray()) })
        val controller = openMainKept()
        val main = controller.get()
        openNotes(main)
        addNote(main, "Meter behind the garage")
        generateSequence { cloud.server().takeRequest(0, TimeUnit.SECONDS) }.count()
        controller.pause().stop()
        idle()
        controller.restart().start().resume()
        idle(2000)
        val asked = generateSequence { cloud.server().takeRequest(0, TimeUnit.SECONDS) }.map { "${it.method} ${it.path}" }.filter { "notes_and_attachments" in it }
        assertEquals(emptyList<String>(), asked.toList())
    }
}

/**
 * Upload is tapped on a photo and the installer leaves the app at once; back in it, the upload dialog is closed, not
 * shown again with buttons that no longer close it.
 */
@RunWith(RobolectricTestRunner::class)
class PhotoUploadLeftJobTest : NotesTabJobTest() {

    @Test
    fun uploadDialogClosedOnReturn() {
        cloud.setAbFeature("ITK_Site_Notes", true)
        cloud.addSystem(EMAIL, site("Notes Site").apply { add("envoys", JsonArray()) })
        val controller = openMainKept()
        val main = controller.get()
        openNotes(main)
        val files = openFiles(top(main) as NotesAndAttachmentsFragment)
        pick(main, files, R.string.select_image, photo())
        tap((files.childFragmentManager.findFragmentByTag("KEY_PICTURE_DIALOG_FRAGMENT") as UploadPictureDialogFragment).requireView().findViewById(R.id.btnUpload))
        controller.pause().stop()
        idle()
        controller.restart().start().resume()
        idle()
        assertEquals(null, files.childFragmentManager.findFragmentByTag("KEY_PICTURE_DIALOG_FRAGMENT"))
    }
}

/** A document whose files app names it with its folder ("Permits/permit.pdf") is uploaded to the site. */
@RunWith(RobolectricTestRunner::class)
class DocumentInFolderJobTest : NotesTabJobTest() {

    override fun initWorkManager() {
        WorkManagerTestInitHelper.initializeTestWorkManager(app, Configuration.Builder().build())
    }

    @Test
    fun documentNamedWithItsFolderIsUploaded() {
        cloud.setAbFeature("ITK_Site_Notes", true)
        val id = cloud.addSystem(EMAIL, site("Notes Site").apply { add("envoys", JsonArray()) })
        val document = "%PDF-1.4\n%%EOF\n".toByteArray()
        val uri = Uri.parse("content://com.example.files/document/7")
        Robolectric.buildContentProvider(FilesAppProvider::class.java).create("com.example.files")
        shadowOf(app.contentResolver).registerInputStream(uri, document.inputStream())
        val main = openMain()
        openNotes(main)
        pick(main, openFiles(top(main) as NotesAndAttachmentsFragment), R.string.select_pdf, File("permit.pdf"), uri)
        idle(3000)
        val uploads = cloud.attachments(id).map { cloud.upload(it.asJsonObject.get("attachment_path").asString.substringAfterLast("uploads/")).toList() }
        assertEquals(listOf(document.toList()), uploads)
    }
}

/** A files app's provider: it names its document with the folder the document sits in. */
class FilesAppProvider : ContentProvider() {
    override fun onCreate() = true
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, order: String?) =
        MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME)).apply { addRow(arrayOf("Permits/permit.pdf")) }
    override fun getType(uri: Uri) = "application/pdf"
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
}

/** The notes tab of a site's notes and attachments. */
abstract class NotesTabJobTest : SiteStepsJobTest() {

    /** openMain's steps, keeping the main screen's controller. */
    protected fun openMainKept(): ActivityController<MainActivity> {
        val splash = startApp()
        tap(splash.findViewById<View>(R.id.btnNext))
        signIn(next(splash, LoginActivity::class.java))
        return Robolectric.buildActivity(MainActivity::class.java, shadowOf(startApp()).nextStartedActivity).setup().also { idle(2000) }
    }

    /** The pictures and documents tab of the notes screen. */
    protected fun openFiles(notes: NotesAndAttachmentsFragment): PicsDocsFragment {
        tap(notes.requireView().findViewById<TabLayout>(R.id.tabLayoutNotesPicsDocs).getTabAt(1)!!.view)
        idle()
        return notes.childFragmentManager.fragments.filterIsInstance<PicsDocsFragment>().single()
    }

    /** A small photo on the phone. */
    protected fun photo() = File(app.cacheDir, "garage.png").apply {
        outputStream().use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /** From the Devices and Arrays list of the site "Notes Site", its notes. */
    protected fun openNotes(main: MainActivity) {
        tap(rowWith(openDevicesAndArrays(main, "Notes Site").requireView().findViewById(R.id.rvDeviceArray), app.getString(R.string.add_site_notes_pics)))
        idle(2000)
    }

    /** Add, the note typed, Done: the note's screen closes on the saved note. */
    protected fun addNote(main: MainActivity, text: String) {
        tap(shown(main, NotesFragment::class.java)!!.requireView().findViewById<View>(R.id.fabAddNote))
        idle()
        val note = top(main) as NoteDetailFragment
        type(note.requireView().findViewById<EditText>(R.id.tvNoteDetails), text)
        tap(note.requireView().findViewById<View>(R.id.tvOne))
        idle(3000)
        assertTrue("note screen closed", top(main) is NotesAndAttachmentsFragment)
    }

    /** Taps upload and the option of its sheet; the phone's picker hands back the file (or [uri]). */
    protected fun pick(main: MainActivity, files: PicsDocsFragment, option: Int, file: File, uri: Uri = Uri.fromFile(file)) {
        tap(files.binding.fabUploadPicDoc)
        idle()
        val sheet = files.childFragmentManager.fragments.last { it is BottomOptionsSheet<*> }.requireView()
        tap(rowWith(sheet.findViewById(R.id.rvOptions), app.getString(option)))
        tap(sheet.findViewById<View>(R.id.tvDone))
        idle()
        val asked = shadowOf(main).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_GET_CONTENT, asked.action)
        shadowOf(main).receiveResult(asked, Activity.RESULT_OK, Intent().setData(uri))
        idle()
    }
}
