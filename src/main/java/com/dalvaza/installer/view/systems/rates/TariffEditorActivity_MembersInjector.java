/*
 * Sets the commonUseCase field of a TariffEditorActivity. injectMembers takes one
 * IITKCommonUseCase from the provider stored at construction and passes it to the static
 * injectCommonUseCase, which assigns it.
 */
package com.dalvaza.installer.view.systems.rates;

import com.dalvaza.installer.utils.IITKCommonUseCase;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class TariffEditorActivity_MembersInjector implements MembersInjector<TariffEditorActivity> {
  private final Provider<IITKCommonUseCase> commonUseCaseProvider;

  public TariffEditorActivity_MembersInjector(Provider<IITKCommonUseCase> commonUseCaseProvider) {
    this.commonUseCaseProvider = commonUseCaseProvider;
  }

  @Override
  public void injectMembers(TariffEditorActivity instance) {
    injectCommonUseCase(instance, commonUseCaseProvider.get());
  }

  public static void injectCommonUseCase(TariffEditorActivity instance,
      IITKCommonUseCase commonUseCase) {
    // The field is written from outside the activity, so commonUseCase must stay non-private.
    instance.commonUseCase = commonUseCase;
  }
}
