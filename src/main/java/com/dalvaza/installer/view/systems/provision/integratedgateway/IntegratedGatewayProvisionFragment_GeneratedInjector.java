/*
 * Declares the single method a component calls to inject an IntegratedGatewayProvisionFragment.
 */
package com.dalvaza.installer.view.systems.provision.integratedgateway;

public interface IntegratedGatewayProvisionFragment_GeneratedInjector {
  void injectIntegratedGatewayProvisionFragment(
      IntegratedGatewayProvisionFragment integratedGatewayProvisionFragment);
}
