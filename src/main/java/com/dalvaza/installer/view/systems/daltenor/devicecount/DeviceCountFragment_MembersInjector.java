/*
 * Fills a device-count fragment's Gson and common-use-case fields. injectMembers takes one value
 * from each provider, Gson first, and passes each one to a static setter. The setters write the
 * fragment's fields directly, so code that already holds the values can call them without an
 * injector instance.
 */
package com.dalvaza.installer.view.systems.daltenor.devicecount;

import com.dalvaza.installer.utils.IITKCommonUseCase;
import com.google.gson.Gson;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DeviceCountFragment_MembersInjector implements MembersInjector<DeviceCountFragment> {
  private final Provider<Gson> gsonProvider;

  private final Provider<IITKCommonUseCase> commonUseCaseProvider;

  public DeviceCountFragment_MembersInjector(Provider<Gson> gsonProvider,
      Provider<IITKCommonUseCase> commonUseCaseProvider) {
    this.gsonProvider = gsonProvider;
    this.commonUseCaseProvider = commonUseCaseProvider;
  }

  @Override
  public void injectMembers(DeviceCountFragment instance) {
    // Provider.get() runs at every injectMembers call. A null fragment fails with
    // NullPointerException in the first setter.
    injectGson(instance, gsonProvider.get());
    injectCommonUseCase(instance, commonUseCaseProvider.get());
  }

  public static void injectCommonUseCase(DeviceCountFragment instance,
      IITKCommonUseCase commonUseCase) {
    instance.commonUseCase = commonUseCase;
  }

  public static void injectGson(DeviceCountFragment instance, Gson gson) {
    instance.gson = gson;
  }
}
