/*
 * Declares the method through which a generated component injects a CANScanDialog.
 */
package com.dalvaza.installer.view.custom;

public interface CANScanDialog_GeneratedInjector {
  void injectCANScanDialog(CANScanDialog canScanDialog);
}
