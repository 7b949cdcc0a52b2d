/*
 * Declares the one method Hilt calls to inject a PictureDetailFragment.
 */
package com.dalvaza.installer.view.systems.daltenor.notes.filenotes;

public interface PictureDetailFragment_GeneratedInjector {
  void injectPictureDetailFragment(PictureDetailFragment pictureDetailFragment);
}
