package com.dalvaza.installer.view.systems.daltenor.solrovo;

// Injection interface implemented by Hilt.
public interface SolrovoConnectivityFragment_GeneratedInjector {
  /**
   * Injects the fragment's fields and is implemented by the Hilt component.
   */
  void injectSolrovoConnectivityFragment(SolrovoConnectivityFragment solrovoConnectivityFragment);
}
