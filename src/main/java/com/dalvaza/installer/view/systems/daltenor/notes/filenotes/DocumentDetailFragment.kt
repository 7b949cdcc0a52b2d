/*
 * Shows a note's PDF attachment, and downloads it first when no local copy exists. newInstance
 * stores the note as a parcelable argument, and onCreate reads it back. onViewCreated then sets
 * the toolbar title and starts the show-or-download path. The file name is built from the note's
 * id, name and extension. It serves both as the cache lookup under note_docs and as the download
 * target, so a file fetched once is reused on later opens. A loader overlay covers the download,
 * and a failed download shows an error popup.
 */
package com.dalvaza.installer.view.systems.daltenor.notes.filenotes

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.downloader.OnDownloadListener
import com.downloader.PRDownloader
import com.dalvaza.installer.R
import com.dalvaza.installer.databinding.FragmentDocumentDetailBinding
import com.dalvaza.installer.utils.FileDownloadTask
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.getInternalStoragePathOrFile
import com.dalvaza.installer.utils.isAppEnabled
import com.dalvaza.installer.utils.listeners.setOnSafeClickListener
import com.dalvaza.installer.utils.prepareAttachmentFileName
import com.dalvaza.installer.utils.sendDalvazaEvent
import com.dalvaza.installer.utils.showErrorPopup
import com.dalvaza.installer.utils.extensions.toJson
import com.dalvaza.installer.view.home.MainActivity
import com.dalvaza.installer.view.systems.daltenor.notes.Note
import dagger.hilt.android.AndroidEntryPoint
import java.io.File
import timber.log.Timber

@AndroidEntryPoint
class DocumentDetailFragment : Hilt_DocumentDetailFragment() {

    companion object {
        private const val KEY_DOCUMENT_NOTE = "KEY_DOCUMENT_NOTE"
        /**
         * Builds the fragment with the note stored under KEY_DOCUMENT_NOTE, where onCreate reads
         * it back.
         */
        fun newInstance(note: Note) = DocumentDetailFragment().apply {
            arguments = Bundle().apply {
                putParcelable(KEY_DOCUMENT_NOTE, note)
            }
        }
    }

    /**
     * This stays null when no arguments were given, and the toolbar title then falls back to the
     * na string.
     */
    private var existingNote: Note? = null

    private lateinit var nnActivity: MainActivity
    private lateinit var nnContext: Context
    private lateinit var binding: FragmentDocumentDetailBinding

    override fun onAttach(context: Context) {
        super.onAttach(context)
        nnContext = context
        // The cast throws ClassCastException if the fragment is attached to any other activity.
        nnActivity = context as MainActivity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let { bundle ->
            existingNote = bundle.getParcelable(KEY_DOCUMENT_NOTE)
        }
        Timber.i("existingNote: " + existingNote.toJson())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentDocumentDetailBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // consume un-necessary click event to stop upcoming click event
        binding.root.setOnSafeClickListener { }
        // The na string is used when either the note or its attachment name is missing.
        val title = existingNote?.attachmentName ?: getString(R.string.na)
        setUpNavigationBar(
            title = title,
        )
        downloadFileAndShowPdfWithPrDownloader()
    }

    private fun setUpNavigationBar(title: String, subTitle: String? = null) {
        binding.tbDocumentDetail.apply {
            addHeaderTitles(
                title,
                subTitle
            )
            setNavigationIcon(R.drawable.ic_back)
            setNavigationOnClickListener {
                activity?.onBackPressed()
            }
        }
    }

    private fun downloadFileAndShowPdfWithPrDownloader() {
        // The name is cut at its first dot, so report.v2.pdf passes only report. The extension is
        // supplied separately.
        val fileName = prepareAttachmentFileName(
            id = existingNote?.id?.toString(),
            attachmentName = existingNote?.attachmentName?.substringBefore("."),
            attachmentExt = existingNote?.attachmentExtension
        )
        // pdfFile is the expected local copy, and filePath is its folder. The downloader writes
        // fileName inside that folder, so the existence checks below look at the same file the
        // download creates.
        val pdfFile = getInternalStoragePathOrFile(nnContext, "note_docs", fileName)
        val filePath = getInternalStoragePathOrFile(nnContext, "note_docs").absolutePath
        Timber.i(
            "#notesAndAttachments: " + """
                PDF File name: $fileName
            """.trimIndent()
        )
        // A cached copy is shown without any network request.
        if(pdfFile.exists()){
            showPdfFromFile(
                pdfFile = pdfFile
            )
        } else {
            // This only logs, and it also fires when the fragment has no activity, because the
            // result is then not true. The download goes ahead either way.
            if (activity?.isAppEnabled("com.android.providers.downloads") != true) {
                Timber.i("#notesAndAttachments: Download manager is disabled")
            }
            Timber.i("#notesAndAttachments: Starting download file to show pdf")
            showLoader()
            // Everything from the first question mark on is dropped, so a path like a/b.pdf?x=1
            // downloads from a/b.pdf.
            val downloadUrl = existingNote?.attachmentPath?.substringBefore("?") ?: ""
            val item = FileDownloadTask.DownloadItem(fileName, downloadUrl)
            // The event is sent when the download starts, not when it finishes.
            sendDalvazaEvent(nnContext, "notes_image_downloaded", item.name)
            PRDownloader
                .download(downloadUrl, filePath, fileName)
                .build()
                .start(object : OnDownloadListener {
                    override fun onDownloadComplete() {
                        Timber.i("#notesAndAttachments: PDF Download complete")
                        showLoader(show = false)
                        // The file is shown only if it exists after completion. Otherwise the
                        // loader simply disappears.
                        if (pdfFile.exists()) {
                            showPdfFromFile(
                                pdfFile = pdfFile,
                            )
                        }
                    }

                    override fun onError(error: com.downloader.Error?) {
                        Timber.i("#notesAndAttachments: " + "PDF Download failed: $error")
                        // The loader is hidden on both outcomes, so it never stays visible after
                        // the download ends.
                        showLoader(show = false)
                        activity.showErrorPopup(
                            message = nnContext.getString(R.string.something_went_wrong_try_again)
                        )
                    }
                })
        }
    }

    private fun showLoader(show: Boolean = true) {
        // Download callbacks may arrive after the view is gone, so the visibility change is
        // skipped when there is no view.
        if (view == null)
            return
        binding.progressView.root.setVisibility(if (show) View.VISIBLE else View.GONE)
    }

    private fun showPdfFromFile(pdfFile: File) {
        Timber.i("#notesAndAttachments: Show PDF from file")
        // The PDF opens on the first page with vertical scrolling, swiping and double-tap enabled,
        // and no password is supplied.
        binding.pdfView.fromFile(pdfFile)
            .password(null)
            .defaultPage(0)
            .enableSwipe(true)
            .swipeHorizontal(false)
            .enableDoubletap(true)
            .onPageError { page, e ->
                Timber.i("#notesAndAttachments: " + "Show PDF from file error - page number: $page")
                // A page that fails to render is logged and shows a retry toast. Loading is not
                // retried here.
                Utility.showToast(nnContext, getString(R.string.error_retry))
            }
            .load()
    }

}
