/*
 * Declares the one method a component implements to inject a SerialNumberScanFragment.
 */
package com.dalvaza.installer.view.systems.daltenor.scan;

public interface SerialNumberScanFragment_GeneratedInjector {
  void injectSerialNumberScanFragment(SerialNumberScanFragment unusedSerialNumberScanFragment);
}
