/*
 * A Provider whose get() and static provide() both return the ZalleRioViewModel class name from
 * the KeyModule. The value first passes through Dagger's non-null check.
 */
package com.dalvaza.installer.view.settings.zallerio;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ZalleRioViewModel_HiltModules_KeyModule_ProvideFactory implements Provider {
  @Override
  public String get() {
    return provide();
  }

  public static String provide() {
    return Preconditions.checkNotNullFromProvides(ZalleRioViewModel_HiltModules$KeyModule.provide());
  }
}
