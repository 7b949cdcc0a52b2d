/*
 * Builds a PicturesAdapter through AdaptersModule.INSTANCE and feeds it the Glide RequestManager
 * taken from an injected provider. Each get() asks that provider again, so whether the manager is
 * reused depends on how it is bound.
 */
package com.dalvaza.installer.di;

import com.bumptech.glide.RequestManager;
import com.dalvaza.installer.view.systems.daltenor.notes.filenotes.PicturesAdapter;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AdaptersModule_InjectPicturesAdapterFactory implements Provider<PicturesAdapter> {
  private final Provider<RequestManager> requestManagerProvider;

  public AdaptersModule_InjectPicturesAdapterFactory(Provider<RequestManager> requestManagerProvider) {
    this.requestManagerProvider = requestManagerProvider;
  }

  @Override
  public PicturesAdapter get() {
    // The RequestManager is resolved before the module is called. If the module returns null,
    // checkNotNullFromProvides throws a NullPointerException.
    return injectPicturesAdapter(requestManagerProvider.get());
  }

  public static PicturesAdapter injectPicturesAdapter(RequestManager requestManager) {
    return Preconditions.checkNotNullFromProvides(AdaptersModule.INSTANCE.injectPicturesAdapter(requestManager));
  }
}
