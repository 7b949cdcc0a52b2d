/*
 * Provider whose get returns the BaseGatewayConnectivityViewModel key string from the key module,
 * after checkNotNullFromProvides confirms that the string is not null.
 */
package com.dalvaza.installer.view.systems.gatewayconnectivity;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class BaseGatewayConnectivityViewModel_HiltModules_KeyModule_ProvideFactory implements Provider {
  @Override
  public String get() {
    return provide();
  }

  public static String provide() {
    return Preconditions.checkNotNullFromProvides(BaseGatewayConnectivityViewModel_HiltModules$KeyModule.provide());
  }
}
