/*
 * Declares one method that takes an AutoDownloadFragment to be injected.
 */
package com.dalvaza.installer.view.postloginsetup;

public interface AutoDownloadFragment_GeneratedInjector {
  void injectAutoDownloadFragment(AutoDownloadFragment autoDownloadFragment);
}
