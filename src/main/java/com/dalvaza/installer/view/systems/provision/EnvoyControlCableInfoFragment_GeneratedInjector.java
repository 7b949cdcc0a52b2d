/*
 * Declares the single method a component calls to inject an EnvoyControlCableInfoFragment.
 */
package com.dalvaza.installer.view.systems.provision;

public interface EnvoyControlCableInfoFragment_GeneratedInjector {
  void injectEnvoyControlCableInfoFragment(
      EnvoyControlCableInfoFragment envoyControlCableInfoFragment);
}
