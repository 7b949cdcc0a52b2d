/*
 * Declares the one method Hilt calls to inject a NotesAndAttachmentsFragment.
 */
package com.dalvaza.installer.view.systems.daltenor.notes;

public interface NotesAndAttachmentsFragment_GeneratedInjector {
  void injectNotesAndAttachmentsFragment(NotesAndAttachmentsFragment notesAndAttachmentsFragment);
}
