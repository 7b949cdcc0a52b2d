/*
 * Sets the connectivity fragment's only injected field, its common use case. injectMembers takes
 * one value from the provider and passes it to a static setter. The setter assigns the field
 * directly and needs no injector instance.
 */
package com.dalvaza.installer.view.systems.daltenor.solrovo;

import com.dalvaza.installer.utils.IITKCommonUseCase;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SolrovoConnectivityFragment_MembersInjector implements MembersInjector<SolrovoConnectivityFragment> {
  private final Provider<IITKCommonUseCase> commonUseCaseProvider;

  public SolrovoConnectivityFragment_MembersInjector(
      Provider<IITKCommonUseCase> commonUseCaseProvider) {
    this.commonUseCaseProvider = commonUseCaseProvider;
  }

  @Override
  public void injectMembers(SolrovoConnectivityFragment instance) {
    // A null fragment makes the setter throw NullPointerException.
    injectCommonUseCase(instance, commonUseCaseProvider.get());
  }

  public static void injectCommonUseCase(SolrovoConnectivityFragment instance,
      IITKCommonUseCase commonUseCase) {
    instance.commonUseCase = commonUseCase;
  }
}
