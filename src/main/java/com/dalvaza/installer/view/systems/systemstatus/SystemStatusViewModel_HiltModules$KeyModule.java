/*
 * Supplies the fully qualified system status view model class name as a fixed string.
 */
package com.dalvaza.installer.view.systems.systemstatus;

public final class SystemStatusViewModel_HiltModules$KeyModule {
  public static String provide() {
    return "com.dalvaza.installer.view.systems.systemstatus.SystemStatusViewModel";
  }
}
