/*
 * Supports Dagger member injection for OtherDummyData by setting its gson field. injectMembers
 * takes a Gson from the provider on each call. injectGson can also be called directly with a given
 * instance.
 */
package com.dalvaza.installer.model.data.testdata;

import com.google.gson.Gson;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class OtherDummyData_MembersInjector implements MembersInjector<OtherDummyData> {
  private final Provider<Gson> gsonProvider;

  public OtherDummyData_MembersInjector(Provider<Gson> gsonProvider) {
    this.gsonProvider = gsonProvider;
  }

  public static MembersInjector<OtherDummyData> create(Provider<Gson> gsonProvider) {
    return new OtherDummyData_MembersInjector(gsonProvider);
  }

  @Override
  public void injectMembers(OtherDummyData instance) {
    injectGson(instance, gsonProvider.get());
  }

  public static void injectGson(OtherDummyData instance, Gson gson) {
    // Writes the field directly, so the field must be visible from this package.
    instance.gson = gson;
  }
}
