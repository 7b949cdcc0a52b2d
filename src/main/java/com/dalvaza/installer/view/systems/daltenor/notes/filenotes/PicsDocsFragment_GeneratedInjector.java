/*
 * Declares the one method Hilt calls to inject a PicsDocsFragment.
 */
package com.dalvaza.installer.view.systems.daltenor.notes.filenotes;

public interface PicsDocsFragment_GeneratedInjector {
  void injectPicsDocsFragment(PicsDocsFragment picsDocsFragment);
}
