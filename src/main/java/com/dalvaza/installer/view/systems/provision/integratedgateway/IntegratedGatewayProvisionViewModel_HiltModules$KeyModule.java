/*
 * Returns the fully qualified IntegratedGatewayProvisionViewModel class name as a constant string
 * key.
 */
package com.dalvaza.installer.view.systems.provision.integratedgateway;

public final class IntegratedGatewayProvisionViewModel_HiltModules$KeyModule {
  public static String provide() {
    return "com.dalvaza.installer.view.systems.provision.integratedgateway.IntegratedGatewayProvisionViewModel";
  }
}
