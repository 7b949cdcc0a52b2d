/*
 * Builds an AddSingleDeviceValidationUseCase from a Context through
 * ValidationModule.INSTANCE.provideAddEnchargeValidationUseCase. This is the same type that
 * ValidationModule_ProvideAddDeviceValidationUseCaseFactory takes as its input.
 */
package com.dalvaza.installer.di;

import android.content.Context;

import com.dalvaza.installer.view.systems.daltenor.validation.AddSingleDeviceValidationUseCase;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ValidationModule_ProvideAddEnchargeValidationUseCaseFactory implements Provider<AddSingleDeviceValidationUseCase> {
  private final Provider<Context> contextProvider;

  public ValidationModule_ProvideAddEnchargeValidationUseCaseFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public AddSingleDeviceValidationUseCase get() {
    // A new Context is pulled from contextProvider and the module is asked again on each get(), so
    // repeated calls are not cached here.
    return provideAddEnchargeValidationUseCase(contextProvider.get());
  }

  public static AddSingleDeviceValidationUseCase provideAddEnchargeValidationUseCase(
      Context context) {
    return Preconditions.checkNotNullFromProvides(ValidationModule.INSTANCE.provideAddEnchargeValidationUseCase(context));
  }
}
