/*
 * Provider for the view model key string. It passes the module's value through Dagger's non-null
 * check, so a null key fails at provision time.
 */
package com.dalvaza.installer.view.home;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class MainActivitySharedViewModel_HiltModules_KeyModule_ProvideFactory implements Provider {
  @Override
  public String get() {
    return provide();
  }

  public static String provide() {
    return Preconditions.checkNotNullFromProvides(MainActivitySharedViewModel_HiltModules$KeyModule.provide());
  }
}
