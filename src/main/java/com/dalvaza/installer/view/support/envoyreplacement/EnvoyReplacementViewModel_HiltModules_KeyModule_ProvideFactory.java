/*
 * A Provider whose instance get() and static provide() both yield the EnvoyReplacementViewModel
 * class name from the KeyModule. The name first goes through Dagger's non-null check.
 */
package com.dalvaza.installer.view.support.envoyreplacement;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class EnvoyReplacementViewModel_HiltModules_KeyModule_ProvideFactory implements Provider {
  @Override
  public String get() {
    return provide();
  }

  public static String provide() {
    return Preconditions.checkNotNullFromProvides(EnvoyReplacementViewModel_HiltModules$KeyModule.provide());
  }
}
