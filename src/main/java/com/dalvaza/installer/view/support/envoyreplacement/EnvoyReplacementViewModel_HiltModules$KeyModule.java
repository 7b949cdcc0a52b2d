/*
 * Returns the fully qualified EnvoyReplacementViewModel class name as a constant string.
 */
package com.dalvaza.installer.view.support.envoyreplacement;

public final class EnvoyReplacementViewModel_HiltModules$KeyModule {

  public static String provide() {
    return "com.dalvaza.installer.view.support.envoyreplacement.EnvoyReplacementViewModel"; }
}
