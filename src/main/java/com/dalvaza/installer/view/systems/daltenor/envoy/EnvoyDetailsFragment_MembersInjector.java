/*
 * Injects an envoy-details fragment's Gson and common-use-case fields. injectMembers asks each
 * provider for a value, Gson first and then the use case. It passes each value to a static setter
 * that assigns the field directly. The setters can also be called on their own, with values taken
 * from somewhere other than the providers.
 */
package com.dalvaza.installer.view.systems.daltenor.envoy;

import com.dalvaza.installer.utils.IITKCommonUseCase;
import com.google.gson.Gson;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class EnvoyDetailsFragment_MembersInjector implements MembersInjector<EnvoyDetailsFragment> {
  private final Provider<Gson> gsonProvider;

  private final Provider<IITKCommonUseCase> commonUseCaseProvider;

  public EnvoyDetailsFragment_MembersInjector(Provider<Gson> gsonProvider,
      Provider<IITKCommonUseCase> commonUseCaseProvider) {
    this.gsonProvider = gsonProvider;
    this.commonUseCaseProvider = commonUseCaseProvider;
  }

  @Override
  public void injectMembers(EnvoyDetailsFragment instance) {
    injectGson(instance, gsonProvider.get());
    // Runs only after the Gson field is set, so a failure in this provider leaves the Gson field
    // set and the use-case field unset.
    injectCommonUseCase(instance, commonUseCaseProvider.get());
  }

  public static void injectCommonUseCase(EnvoyDetailsFragment instance,
      IITKCommonUseCase commonUseCase) {
    instance.commonUseCase = commonUseCase;
  }

  public static void injectGson(EnvoyDetailsFragment instance, Gson gson) {
    instance.gson = gson;
  }
}
