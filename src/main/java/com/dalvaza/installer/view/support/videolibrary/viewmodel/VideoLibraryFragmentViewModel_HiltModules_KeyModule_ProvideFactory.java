/*
 * Wraps that key module in a Provider: get() calls the static provide(), which passes the module's
 * string through Dagger's null check before returning it.
 */
package com.dalvaza.installer.view.support.videolibrary.viewmodel;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class VideoLibraryFragmentViewModel_HiltModules_KeyModule_ProvideFactory implements Provider {
  @Override
  public String get() {
    return provide();
  }

  public static String provide() {
    // checkNotNullFromProvides throws NullPointerException if the module returns null, and
    // otherwise returns the same string.
    return Preconditions.checkNotNullFromProvides(VideoLibraryFragmentViewModel_HiltModules$KeyModule.provide());
  }
}
