/*
 * Declares the one method a component implements to inject a NoteDetailFragment.
 */
package com.dalvaza.installer.view.systems.daltenor.notes.textnotes;

public interface NoteDetailFragment_GeneratedInjector {
  void injectNoteDetailFragment(NoteDetailFragment unusedNoteDetailFragment);
}
