/*
 * Returns the fully qualified BraleDexViewModel class name as a fixed string.
 */
package com.dalvaza.installer.view.support.braledex;

public final class BraleDexViewModel_HiltModules$KeyModule {

  public static String provide() {
    return "com.dalvaza.installer.view.support.braledex.BraleDexViewModel"; }
}
