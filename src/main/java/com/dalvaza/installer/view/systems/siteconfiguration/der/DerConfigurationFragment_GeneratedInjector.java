/*
 * Declares the one method a component calls to inject a DerConfigurationFragment.
 */
package com.dalvaza.installer.view.systems.siteconfiguration.der;

public interface DerConfigurationFragment_GeneratedInjector {
  void injectDerConfigurationFragment(DerConfigurationFragment derConfigurationFragment);
}
