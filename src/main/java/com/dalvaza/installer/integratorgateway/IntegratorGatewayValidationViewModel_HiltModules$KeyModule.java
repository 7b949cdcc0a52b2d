/*
 * Supplies the view model's fully qualified class name as a string key.
 */
package com.dalvaza.installer.integratorgateway;

public final class IntegratorGatewayValidationViewModel_HiltModules$KeyModule {
  public static String provide() {
    return "com.dalvaza.installer.integratorgateway.IntegratorGatewayValidationViewModel";
  }
}
