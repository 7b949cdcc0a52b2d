/*
 * Returns the CheckAppRelaunchRequiredUseCase from UseCaseModule.INSTANCE with no inputs. Both
 * get() and the static method go through the same null check, which throws a NullPointerException.
 */
package com.dalvaza.installer.di;

import com.dalvaza.installer.view.home.CheckAppRelaunchRequiredUseCase;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class UseCaseModule_ProvideCheckAppRelaunchRequiredUseCaseFactory implements Provider<CheckAppRelaunchRequiredUseCase> {
  @Override
  public CheckAppRelaunchRequiredUseCase get() {
    return provideCheckAppRelaunchRequiredUseCase();
  }

  public static CheckAppRelaunchRequiredUseCase provideCheckAppRelaunchRequiredUseCase() {
    return Preconditions.checkNotNullFromProvides(UseCaseModule.INSTANCE.provideCheckAppRelaunchRequiredUseCase());
  }
}
