/*
 * Exposes that class-name string as a Provider; get and static provide both return it after
 * Dagger's non-null check.
 */
package com.dalvaza.installer.view.systems.validation;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ValidationViewModel_HiltModules_KeyModule_ProvideFactory implements Provider<String> {
  @Override
  public String get() {
    return provide();
  }

  public static String provide() {
    return Preconditions.checkNotNullFromProvides(ValidationViewModel_HiltModules$KeyModule.provide());
  }
}
