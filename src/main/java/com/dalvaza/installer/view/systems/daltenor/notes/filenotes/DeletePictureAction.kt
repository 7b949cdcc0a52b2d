/*
 * Deletes one picture attachment in the same order as the document action. It logs the event,
 * removes the adapter row and shows the loading dialog. It then requests remote deletion with 0L
 * or "" when the system or note id is missing, updates the empty-state text and count, and deletes
 * the cached file. Unlike documents, it passes attachmentName unchanged and cleans up under
 * "note_pics".
 */
package com.dalvaza.installer.view.systems.daltenor.notes.filenotes

import com.dalvaza.installer.utils.FileUtils
import com.dalvaza.installer.utils.prepareAttachmentFileName
import com.dalvaza.installer.utils.sendDalvazaEvent
import com.dalvaza.installer.utils.extensions.toJson
import com.dalvaza.installer.view.systems.daltenor.notes.Note

/**
 * Removes a picture attachment from the list, requests its deletion and deletes the local file.
 */
internal class DeletePictureAction(
    private val fragment: PicsDocsFragment,
    private val note: Note,
    private val position: Int,
) : () -> Unit {
    override fun invoke() {
        // This guards only against an empty list; an out-of-range position still makes removeAt
        // throw.
        if (fragment.picturesAdapter.picturesList.isNotEmpty()) {
            sendDalvazaEvent(
                fragment.nnContext,
                "notes_attach_deleted",
                note.toJson()
            )

            // The item leaves the backing list before the adapter is notified, keeping the
            // RecyclerView's item count consistent.
            fragment.picturesAdapter.picturesList.removeAt(position)
            fragment.picturesAdapter.notifyItemRemoved(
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
            fragment.setNoAttachmentsTextAndUpdateCount()

            // When the fragment is detached and activity is null, the local file stays on disk.
            fragment.activity?.applicationContext?.let { context ->
                val fileName = prepareAttachmentFileName(
                    note.id,
                    note.attachmentName,
                    note.attachmentExtension
                )
                FileUtils.deleteFile(
                    context = context,
                    directory = "note_pics",
                    fileName = fileName
                )
            }
        }
    }
}
