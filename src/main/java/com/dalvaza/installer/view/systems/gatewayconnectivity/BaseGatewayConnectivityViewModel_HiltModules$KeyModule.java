/*
 * Supplies, through provide, the fully qualified name of BaseGatewayConnectivityViewModel as a
 * string key.
 */
package com.dalvaza.installer.view.systems.gatewayconnectivity;

public final class BaseGatewayConnectivityViewModel_HiltModules$KeyModule {
  public static String provide() {
    return "com.dalvaza.installer.view.systems.gatewayconnectivity.BaseGatewayConnectivityViewModel";
  }
}
