/*
 * Declares the one method through which a component injects a MeterSelectionFragment.
 */
package com.dalvaza.installer.view.systems.meter;

public interface MeterSelectionFragment_GeneratedInjector {
  void injectMeterSelectionFragment(MeterSelectionFragment meterSelectionFragment);
}
