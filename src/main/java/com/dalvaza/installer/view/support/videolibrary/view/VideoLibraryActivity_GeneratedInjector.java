/*
 * Hilt_VideoLibraryActivity.inject() casts the component to this type and passes the activity
 * here.
 */
package com.dalvaza.installer.view.support.videolibrary.view;

public interface VideoLibraryActivity_GeneratedInjector {
  void injectVideoLibraryActivity(VideoLibraryActivity videoLibraryActivity);
}
