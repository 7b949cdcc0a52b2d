/*
 * Supplies the fully qualified validation view model class name as a fixed string.
 */
package com.dalvaza.installer.view.systems.validation;

public final class ValidationViewModel_HiltModules$KeyModule {
  public static String provide() {
    return "com.dalvaza.installer.view.systems.validation.ValidationViewModel";
  }
}
