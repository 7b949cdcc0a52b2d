package com.dalvaza.installer.view.systems.summary;

/**
 * Injector for generated classes extending EnvoySummaryFragment
 */
public interface EnvoySummaryFragment_GeneratedInjector {
  /**
   * Hilt calls this to fill the fragment's injected fields before they are read.
   */
  void injectEnvoySummaryFragment(EnvoySummaryFragment envoySummaryFragment);
}
