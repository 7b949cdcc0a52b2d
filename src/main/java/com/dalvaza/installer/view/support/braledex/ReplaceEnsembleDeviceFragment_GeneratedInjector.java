/*
 * Declares one method that takes a ReplaceEnsembleDeviceFragment to be injected.
 */
package com.dalvaza.installer.view.support.braledex;

public interface ReplaceEnsembleDeviceFragment_GeneratedInjector {
  void injectReplaceEnsembleDeviceFragment(ReplaceEnsembleDeviceFragment replaceEnsembleDeviceFragment);
}
