/*
 * Builds the AddDeviceValidationUseCase on top of an AddSingleDeviceValidationUseCase taken from
 * singleDeviceUseCaseProvider. In this package,
 * ValidationModule_ProvideAddEnchargeValidationUseCaseFactory is a Provider of that input type.
 */
package com.dalvaza.installer.di;

import com.dalvaza.installer.view.systems.daltenor.validation.AddDeviceValidationUseCase;
import com.dalvaza.installer.view.systems.daltenor.validation.AddSingleDeviceValidationUseCase;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ValidationModule_ProvideAddDeviceValidationUseCaseFactory implements Provider<AddDeviceValidationUseCase> {
  private final Provider<AddSingleDeviceValidationUseCase> singleDeviceUseCaseProvider;

  public ValidationModule_ProvideAddDeviceValidationUseCaseFactory(
      Provider<AddSingleDeviceValidationUseCase> singleDeviceUseCaseProvider) {
    this.singleDeviceUseCaseProvider = singleDeviceUseCaseProvider;
  }

  @Override
  public AddDeviceValidationUseCase get() {
    // The single-device use case is resolved first, on every call, then handed to
    // ValidationModule.INSTANCE. A null result from the module throws a NullPointerException.
    return provideAddDeviceValidationUseCase(singleDeviceUseCaseProvider.get());
  }

  public static AddDeviceValidationUseCase provideAddDeviceValidationUseCase(
      AddSingleDeviceValidationUseCase singleDeviceUseCase) {
    return Preconditions.checkNotNullFromProvides(ValidationModule.INSTANCE.provideAddDeviceValidationUseCase(singleDeviceUseCase));
  }
}
