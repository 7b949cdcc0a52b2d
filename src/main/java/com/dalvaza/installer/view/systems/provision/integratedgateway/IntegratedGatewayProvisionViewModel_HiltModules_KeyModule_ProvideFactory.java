/*
 * Serves the IntegratedGatewayProvisionViewModel key string through the Provider interface, and
 * get and provide both return the key module's constant after Dagger's not-null check.
 */
package com.dalvaza.installer.view.systems.provision.integratedgateway;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class IntegratedGatewayProvisionViewModel_HiltModules_KeyModule_ProvideFactory implements Provider<String> {
  @Override
  public String get() {
    return provide();
  }

  public static String provide() {
    return Preconditions.checkNotNullFromProvides(IntegratedGatewayProvisionViewModel_HiltModules$KeyModule.provide());
  }
}
