/*
 * Declares the one method Hilt calls to inject an UploadPictureDialogFragment.
 */
package com.dalvaza.installer.view.systems.daltenor.notes.filenotes;

public interface UploadPictureDialogFragment_GeneratedInjector {
  void injectUploadPictureDialogFragment(
      UploadPictureDialogFragment uploadPictureDialogFragment);
}
