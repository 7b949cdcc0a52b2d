/*
 * Returns the phase-validation view-model class name as a constant string key on every call.
 */
package com.dalvaza.installer.view.systems.daltenor.encharge;

public final class IQBatteryPhaseValidationViewModel_HiltModules$KeyModule {
  public static String provide() {
    return "com.dalvaza.installer.view.systems.daltenor.encharge.IQBatteryPhaseValidationViewModel";
  }
}
