/*
 * Fills an EnterSerialNumberAndScanFragment's single commonUseCase field. The provider given to
 * the constructor or to create is kept. Each time injectMembers runs, it asks that provider for a
 * value and passes it to the static injectCommonUseCase, which assigns the field directly.
 */
package com.dalvaza.installer.view.systems.daltenor.scan;

import com.dalvaza.installer.utils.IITKCommonUseCase;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class EnterSerialNumberAndScanFragment_MembersInjector implements MembersInjector<EnterSerialNumberAndScanFragment> {
  private final Provider<IITKCommonUseCase> commonUseCaseProvider;

  public EnterSerialNumberAndScanFragment_MembersInjector(
      Provider<IITKCommonUseCase> commonUseCaseProvider) {
    this.commonUseCaseProvider = commonUseCaseProvider;
  }

  public static MembersInjector<EnterSerialNumberAndScanFragment> create(
      Provider<IITKCommonUseCase> commonUseCaseProvider) {
    return new EnterSerialNumberAndScanFragment_MembersInjector(commonUseCaseProvider);
  }

  @Override
  public void injectMembers(EnterSerialNumberAndScanFragment instance) {
    // A null from the provider is assigned as it is, because nothing here checks the value.
    EnterSerialNumberAndScanFragment_MembersInjector.injectCommonUseCase(instance, commonUseCaseProvider.get());
  }

  public static void injectCommonUseCase(EnterSerialNumberAndScanFragment instance,
      IITKCommonUseCase commonUseCase) {
    instance.commonUseCase = commonUseCase;
  }
}
