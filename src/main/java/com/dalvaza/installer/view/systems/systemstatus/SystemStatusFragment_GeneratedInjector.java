package com.dalvaza.installer.view.systems.systemstatus;

/**
 * Injector for generated classes extending SystemStatusFragment
 */
public interface SystemStatusFragment_GeneratedInjector {
  /**
   * Hilt calls this to fill the fragment's injected fields before they are read.
   */
  void injectSystemStatusFragment(SystemStatusFragment systemStatusFragment);
}
