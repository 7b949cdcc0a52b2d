/*
 * Sets the glide field, a Glide RequestManager, on a PictureDetailFragment. injectMembers asks
 * glideProvider for a value on each call and passes it to the static injectGlide, which assigns
 * the field directly.
 */
package com.dalvaza.installer.view.systems.daltenor.notes.filenotes;

import com.bumptech.glide.RequestManager;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class PictureDetailFragment_MembersInjector implements MembersInjector<PictureDetailFragment> {
  private final Provider<RequestManager> glideProvider;

  public PictureDetailFragment_MembersInjector(Provider<RequestManager> glideProvider) {
    this.glideProvider = glideProvider;
  }

  @Override
  public void injectMembers(PictureDetailFragment instance) {
    injectGlide(instance, glideProvider.get());
  }

  public static void injectGlide(PictureDetailFragment instance, RequestManager glide) {
    instance.glide = glide;
  }
}
