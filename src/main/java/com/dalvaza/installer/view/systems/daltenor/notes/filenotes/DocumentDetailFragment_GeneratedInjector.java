/*
 * Declares the one method Hilt calls to inject a DocumentDetailFragment.
 */
package com.dalvaza.installer.view.systems.daltenor.notes.filenotes;

public interface DocumentDetailFragment_GeneratedInjector {
  void injectDocumentDetailFragment(DocumentDetailFragment documentDetailFragment);
}
