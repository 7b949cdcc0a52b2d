package com.dalvaza.installer.view.systems.ixrolia;

/**
 * Supplies the IxroLiaViewModel class name as a string key.
 */
public final class IxroLiaViewModel_HiltModules$KeyModule {
  public static String provide() {
    return "com.dalvaza.installer.view.systems.ixrolia.IxroLiaViewModel";
  }
}
