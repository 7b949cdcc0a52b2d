/*
 * Fills a SerialNumberScanFragment's commonUseCase field from the provider kept since construction
 * or create. injectMembers requests one value per call and passes it to injectCommonUseCase, which
 * assigns the field directly.
 */
package com.dalvaza.installer.view.systems.daltenor.scan;

import com.dalvaza.installer.utils.IITKCommonUseCase;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SerialNumberScanFragment_MembersInjector implements MembersInjector<SerialNumberScanFragment> {
  private final Provider<IITKCommonUseCase> commonUseCaseProvider;

  public SerialNumberScanFragment_MembersInjector(
      Provider<IITKCommonUseCase> commonUseCaseProvider) {
    this.commonUseCaseProvider = commonUseCaseProvider;
  }

  public static MembersInjector<SerialNumberScanFragment> create(
      Provider<IITKCommonUseCase> commonUseCaseProvider) {
    return new SerialNumberScanFragment_MembersInjector(commonUseCaseProvider);
  }

  @Override
  public void injectMembers(SerialNumberScanFragment instance) {
    SerialNumberScanFragment_MembersInjector.injectCommonUseCase(instance, commonUseCaseProvider.get());
  }

  /**
   * Can be used on its own to set the field without a provider.
   */
  public static void injectCommonUseCase(SerialNumberScanFragment instance,
      IITKCommonUseCase commonUseCase) {
    instance.commonUseCase = commonUseCase;
  }
}
