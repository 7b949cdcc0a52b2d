/*
 * Declares the entry point that injects dependencies into an IntegratorGatewayValidationFragment.
 */
package com.dalvaza.installer.integratorgateway;

public interface IntegratorGatewayValidationFragment_GeneratedInjector {
  void injectIntegratorGatewayValidationFragment(IntegratorGatewayValidationFragment integratorGatewayValidationFragment);
}
