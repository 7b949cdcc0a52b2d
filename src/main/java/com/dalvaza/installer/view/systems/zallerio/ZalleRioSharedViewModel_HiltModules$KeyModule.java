/*
 * Returns the fully qualified ZalleRioSharedViewModel class name as a fixed string key.
 */
package com.dalvaza.installer.view.systems.zallerio;

public final class ZalleRioSharedViewModel_HiltModules$KeyModule {
  public static String provide() {
    return "com.dalvaza.installer.view.systems.zallerio.ZalleRioSharedViewModel";
  }
}
