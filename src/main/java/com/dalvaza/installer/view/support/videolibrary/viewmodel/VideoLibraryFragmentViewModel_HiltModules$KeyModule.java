/*
 * Returns the fully qualified view-model class name as a constant string key on every call.
 */
package com.dalvaza.installer.view.support.videolibrary.viewmodel;

public final class VideoLibraryFragmentViewModel_HiltModules$KeyModule {
  public static String provide() {
    return "com.dalvaza.installer.view.support.videolibrary.viewmodel.VideoLibraryFragmentViewModel";
  }
}
