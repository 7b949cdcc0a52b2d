/*
 * A Provider whose get() delegates to static provide(). That method returns the BraleDexViewModel
 * class name from the KeyModule after Dagger's non-null check.
 */
package com.dalvaza.installer.view.support.braledex;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class BraleDexViewModel_HiltModules_KeyModule_ProvideFactory implements Provider {
  @Override
  public String get() {
    return provide();
  }

  public static String provide() {
    return Preconditions.checkNotNullFromProvides(BraleDexViewModel_HiltModules$KeyModule.provide());
  }
}
