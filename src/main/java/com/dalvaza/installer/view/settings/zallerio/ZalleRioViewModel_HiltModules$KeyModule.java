/*
 * Returns the fully qualified ZalleRioViewModel class name as a fixed string.
 */
package com.dalvaza.installer.view.settings.zallerio;

public final class ZalleRioViewModel_HiltModules$KeyModule {

  public static String provide() {
    return "com.dalvaza.installer.view.settings.zallerio.ZalleRioViewModel"; }
}
