/*
 * Returns the fully qualified MeterSelectionViewModel class name as a fixed string key.
 */
package com.dalvaza.installer.view.systems.meter;

public final class MeterSelectionViewModel_HiltModules$KeyModule {
  public static String provide() {
    return "com.dalvaza.installer.view.systems.meter.MeterSelectionViewModel";
  }
}
