package com.dalvaza.installer.view.systems.siteconfiguration.pcs;

/**
 * Injector for generated classes extending PCSExportLimitingFragment
 */
public interface PCSExportLimitingFragment_GeneratedInjector {
  /**
   * Hilt calls this to fill the fragment's injected fields; the fragment must be attached to a
   * Hilt component first.
   */
  void injectPCSExportLimitingFragment(PCSExportLimitingFragment pCSExportLimitingFragment);
}
