/*
 * Sets the MID-steps fragment's common use case. injectMembers takes one value from the provider
 * per call and hands it to a static setter. The setter assigns the field, and it can also be
 * called directly with any instance.
 */
package com.dalvaza.installer.view.systems.daltenor.solrovo;

import com.dalvaza.installer.utils.IITKCommonUseCase;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SolrovoMIDStepsFragment_MembersInjector implements MembersInjector<SolrovoMIDStepsFragment> {
  private final Provider<IITKCommonUseCase> commonUseCaseProvider;

  public SolrovoMIDStepsFragment_MembersInjector(
      Provider<IITKCommonUseCase> commonUseCaseProvider) {
    this.commonUseCaseProvider = commonUseCaseProvider;
  }

  @Override
  public void injectMembers(SolrovoMIDStepsFragment instance) {
    // A null fragment makes the assignment in the setter throw NullPointerException.
    injectCommonUseCase(instance, commonUseCaseProvider.get());
  }

  public static void injectCommonUseCase(SolrovoMIDStepsFragment instance,
      IITKCommonUseCase commonUseCase) {
    instance.commonUseCase = commonUseCase;
  }
}
