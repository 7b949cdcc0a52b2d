package com.dalvaza.installer.view.systems.daltenor.notes.filenotes

/**
 * Triggers the upload button of the fragment.
 */
internal class ClickUploadPicDocButton(private val fragment: PicsDocsFragment) : () -> Unit {
    override fun invoke() {
        // Goes through performClick, so the button's own click listener, with any permission
        // checks it holds, handles the upload.
        fragment.binding.fabUploadPicDoc.performClick()
    }
}
