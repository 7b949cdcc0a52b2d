/*
 * Declares the one method the generated component uses to inject this fragment's members.
 */
package com.dalvaza.installer.view.systems.daltenor.encharge;

// Injection interface implemented by Hilt.
public interface IQBatteryPhaseValidationFragment_GeneratedInjector {
  void injectIQBatteryPhaseValidationFragment(IQBatteryPhaseValidationFragment iQBatteryPhaseValidationFragment);
}
