/*
 * Declares the entry point that injects dependencies into an IntegratorGatewayDetailsFragment.
 */
package com.dalvaza.installer.integratorgateway;

public interface IntegratorGatewayDetailsFragment_GeneratedInjector {
  void injectIntegratorGatewayDetailsFragment(IntegratorGatewayDetailsFragment integratorGatewayDetailsFragment);
}
