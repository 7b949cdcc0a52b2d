/*
 * Sets the gson field of a ChangeZalleRioFragment. injectMembers takes one Gson from the provider
 * held since construction and hands it to the static injectGson, which writes the field directly.
 */
package com.dalvaza.installer.view.systems.zallerio;

import com.google.gson.Gson;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ChangeZalleRioFragment_MembersInjector implements MembersInjector<ChangeZalleRioFragment> {
  private final Provider<Gson> gsonProvider;

  public ChangeZalleRioFragment_MembersInjector(Provider<Gson> gsonProvider) {
    this.gsonProvider = gsonProvider;
  }

  @Override
  public void injectMembers(ChangeZalleRioFragment instance) {
    injectGson(instance, gsonProvider.get());
  }

  public static void injectGson(ChangeZalleRioFragment instance, Gson gson) {
    instance.gson = gson;
  }
}
