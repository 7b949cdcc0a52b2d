package com.dalvaza.installer.view.systems.daltenor.envoy;

// Injection interface implemented by Hilt.
public interface EnvoyDetailsFragment_GeneratedInjector {
  /**
   * Injects the fragment's fields and is implemented by the Hilt component.
   */
  void injectEnvoyDetailsFragment(EnvoyDetailsFragment envoyDetailsFragment);
}
