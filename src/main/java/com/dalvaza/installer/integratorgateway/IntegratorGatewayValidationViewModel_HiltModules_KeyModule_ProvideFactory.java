/*
 * Provides the view model key string from the key module, through both Provider.get and a static
 * call, and throws if the module returns null.
 */
package com.dalvaza.installer.integratorgateway;

import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class IntegratorGatewayValidationViewModel_HiltModules_KeyModule_ProvideFactory implements Provider {
  @Override
  public String get() {
    return provide();
  }

  public static String provide() {
    return Preconditions.checkNotNullFromProvides(IntegratorGatewayValidationViewModel_HiltModules$KeyModule.provide());
  }
}
