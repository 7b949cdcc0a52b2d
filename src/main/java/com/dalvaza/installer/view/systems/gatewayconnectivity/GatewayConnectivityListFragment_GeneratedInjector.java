/*
 * Declares the one method a component implements to inject a GatewayConnectivityListFragment.
 */
package com.dalvaza.installer.view.systems.gatewayconnectivity;

public interface GatewayConnectivityListFragment_GeneratedInjector {
  void injectGatewayConnectivityListFragment(
      GatewayConnectivityListFragment unusedGatewayConnectivityListFragment);
}
