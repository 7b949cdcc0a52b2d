/*
 * Deletes one document attachment in a fixed sequence. It logs an analytics event with the note as
 * JSON, drops the row from the documents adapter and shows the "DeletingDialog" loading dialog. It
 * then asks the view model to delete the attachment remotely, refreshes the empty-state text and
 * count, and removes the cached file from "note_docs". All state it touches is owned by the
 * fragment, so it must run while the fragment is attached to a fragment manager.
 */
package com.dalvaza.installer.view.systems.daltenor.notes.filenotes

import com.dalvaza.installer.utils.FileUtils
import com.dalvaza.installer.utils.prepareAttachmentFileName
import com.dalvaza.installer.utils.sendDalvazaEvent
import com.dalvaza.installer.utils.extensions.toJson
import com.dalvaza.installer.view.systems.daltenor.notes.Note

/**
 * Removes a document attachment from the list, requests its deletion and deletes the local file.
 */
internal class DeleteDocumentAction(
    private val fragment: PicsDocsFragment,
    private val note: Note,
    private val position: Int,
) : () -> Unit {
    override fun invoke() {
        // Only an empty list is guarded against; position must still be a valid index, or removeAt
        // throws.
        if (fragment.documentsAdapter.documentsList.isNotEmpty()) {
            sendDalvazaEvent(
                fragment.nnContext,
                "notes_attach_deleted",
                note.toJson()
            )
            // The item is removed from the list before notifyItemRemoved so the adapter's count
            // already matches. For example, with 3 items and position 1, 2 remain and the old
            // index 2 shifts to 1.
            fragment.documentsAdapter.documentsList.removeAt(position)
            fragment.documentsAdapter.notifyItemRemoved(
                /* position = */ position
            )
            // Show deleting progress dialog
            fragment.loadingDialog.show(
                /* manager = */ fragment.parentFragmentManager,
                /* tag = */ "DeletingDialog"
            )

            // Request the attachment deletion
            fragment.viewModel.deleteAttachment(
                systemId = fragment.enSystem?.systemId ?: 0L,
                attachmentId = note.id ?: ""
            )

            // This runs after the removal, so it sees the shortened list.
            fragment.setNoAttachmentsTextAndUpdateCount()

            // If the fragment has no activity, local cleanup is skipped even though the remote
            // request was already sent.
            fragment.activity?.applicationContext?.let { context ->
                val fileName = prepareAttachmentFileName(
                    note.id,
                    note.attachmentName?.substringBeforeLast("."),
                    note.attachmentExtension
                )
                // The document name has its extension cut at the last dot, so "report.pdf" becomes
                // "report"; a name without a dot is kept whole.
                FileUtils.deleteFile(
                    context = context,
                    directory = "note_docs",
                    fileName = fileName
                )
            }
        }
    }
}
