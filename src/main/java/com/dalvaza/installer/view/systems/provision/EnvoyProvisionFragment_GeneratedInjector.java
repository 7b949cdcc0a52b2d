/*
 * Declares the one method a component calls to inject an EnvoyProvisionFragment.
 */
package com.dalvaza.installer.view.systems.provision;

public interface EnvoyProvisionFragment_GeneratedInjector {
  void injectEnvoyProvisionFragment(EnvoyProvisionFragment envoyProvisionFragment);
}
