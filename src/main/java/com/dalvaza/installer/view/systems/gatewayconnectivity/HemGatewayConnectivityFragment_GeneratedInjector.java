/*
 * Declares the one method a component implements to inject a HemGatewayConnectivityFragment.
 */
package com.dalvaza.installer.view.systems.gatewayconnectivity;

public interface HemGatewayConnectivityFragment_GeneratedInjector {
  void injectHemGatewayConnectivityFragment(
      HemGatewayConnectivityFragment unusedHemGatewayConnectivityFragment);
}
