/*
 * Fills the fragment's gson field: injectMembers takes one Gson from the provider on each call and
 * hands it to injectGson, which assigns it directly.
 */
package com.dalvaza.installer.view.systems.systemstatus;

import com.google.gson.Gson;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SystemStatusFragment_MembersInjector implements MembersInjector<SystemStatusFragment> {
  private final Provider<Gson> gsonProvider;

  public SystemStatusFragment_MembersInjector(Provider<Gson> gsonProvider) {
    this.gsonProvider = gsonProvider;
  }

  @Override
  public void injectMembers(SystemStatusFragment instance) {
    injectGson(instance, gsonProvider.get());
  }

  public static void injectGson(SystemStatusFragment instance, Gson gson) {
    instance.gson = gson;
  }
}
