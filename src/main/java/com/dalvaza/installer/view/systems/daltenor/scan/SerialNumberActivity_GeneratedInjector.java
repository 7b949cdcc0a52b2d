/*
 * Declares the one method a component implements to inject a SerialNumberActivity.
 */
package com.dalvaza.installer.view.systems.daltenor.scan;

public interface SerialNumberActivity_GeneratedInjector {
  void injectSerialNumberActivity(SerialNumberActivity unusedSerialNumberActivity);
}
