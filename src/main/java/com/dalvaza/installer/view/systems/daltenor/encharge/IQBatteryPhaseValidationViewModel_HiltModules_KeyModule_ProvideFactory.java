/*
 * Exposes that key through a Provider: get() and the static provide() both return the module's
 * string after Dagger's non-null check.
 */
package com.dalvaza.installer.view.systems.daltenor.encharge;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class IQBatteryPhaseValidationViewModel_HiltModules_KeyModule_ProvideFactory implements Provider {
  @Override
  public String get() {
    return provide();
  }

  public static String provide() {
    return Preconditions.checkNotNullFromProvides(IQBatteryPhaseValidationViewModel_HiltModules$KeyModule.provide());
  }
}
