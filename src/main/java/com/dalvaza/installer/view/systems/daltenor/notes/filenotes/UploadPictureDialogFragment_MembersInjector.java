/*
 * Sets the glide field, a Glide RequestManager, on an UploadPictureDialogFragment. injectMembers
 * asks glideProvider for a value on each call and passes it to the static injectGlide, which
 * assigns the field directly. The static method can also set the field without a provider.
 */
package com.dalvaza.installer.view.systems.daltenor.notes.filenotes;

import com.bumptech.glide.RequestManager;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class UploadPictureDialogFragment_MembersInjector implements MembersInjector<UploadPictureDialogFragment> {
  private final Provider<RequestManager> glideProvider;

  public UploadPictureDialogFragment_MembersInjector(Provider<RequestManager> glideProvider) {
    this.glideProvider = glideProvider;
  }

  @Override
  public void injectMembers(UploadPictureDialogFragment instance) {
    injectGlide(instance, glideProvider.get());
  }

  public static void injectGlide(UploadPictureDialogFragment instance, RequestManager glide) {
    instance.glide = glide;
  }
}
