/*
 * Serves the ZalleRioSharedViewModel key string through the Provider interface, and get and
 * provide both pass the key module's constant through Dagger's not-null check.
 */
package com.dalvaza.installer.view.systems.zallerio;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ZalleRioSharedViewModel_HiltModules_KeyModule_ProvideFactory implements Provider<String> {
  @Override
  public String get() {
    return provide();
  }

  public static String provide() {
    return Preconditions.checkNotNullFromProvides(ZalleRioSharedViewModel_HiltModules$KeyModule.provide());
  }
}
