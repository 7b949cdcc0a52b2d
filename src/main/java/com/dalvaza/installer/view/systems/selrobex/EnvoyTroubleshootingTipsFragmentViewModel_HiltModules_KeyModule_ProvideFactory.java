/*
 * Provider whose get returns the EnvoyTroubleshootingTipsFragmentViewModel key string from the key
 * module, after checkNotNullFromProvides confirms that the string is not null.
 */
package com.dalvaza.installer.view.systems.selrobex;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class EnvoyTroubleshootingTipsFragmentViewModel_HiltModules_KeyModule_ProvideFactory implements Provider {
  @Override
  public String get() {
    return provide();
  }

  public static String provide() {
    return Preconditions.checkNotNullFromProvides(EnvoyTroubleshootingTipsFragmentViewModel_HiltModules$KeyModule.provide());
  }
}
