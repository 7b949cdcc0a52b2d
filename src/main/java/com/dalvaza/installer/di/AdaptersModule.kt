/*
 * Factory functions that build the list adapters for the notes screens. Each call returns a new
 * instance, and only the pictures adapter takes a Glide request manager.
 */
package com.dalvaza.installer.di

import com.bumptech.glide.RequestManager
import com.dalvaza.installer.view.systems.daltenor.notes.filenotes.DocumentsAdapter
import com.dalvaza.installer.view.systems.daltenor.notes.filenotes.PicturesAdapter
import com.dalvaza.installer.view.systems.daltenor.notes.textnotes.NotesAdapter

object AdaptersModule {

    fun injectPicturesAdapter(glide: RequestManager): PicturesAdapter {
        return PicturesAdapter(glide)
    }

    fun injectDocumentsAdapter(): DocumentsAdapter {
        return DocumentsAdapter()
    }

    fun injectNotesAdapter(): NotesAdapter {
        return NotesAdapter()
    }
}
