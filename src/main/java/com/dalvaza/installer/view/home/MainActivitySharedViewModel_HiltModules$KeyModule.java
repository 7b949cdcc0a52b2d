/*
 * Supplies the view model's fully qualified class name as a string key.
 */
package com.dalvaza.installer.view.home;

public final class MainActivitySharedViewModel_HiltModules$KeyModule {
  public static String provide() {
    return "com.dalvaza.installer.view.home.MainActivitySharedViewModel";
  }
}
