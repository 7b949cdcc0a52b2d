/*
 * Declares one method that takes a VideoLibraryFragment to be injected.
 */
package com.dalvaza.installer.view.support.videolibrary.view;

public interface VideoLibraryFragment_GeneratedInjector {
  void injectVideoLibraryFragment(VideoLibraryFragment videoLibraryFragment);
}
