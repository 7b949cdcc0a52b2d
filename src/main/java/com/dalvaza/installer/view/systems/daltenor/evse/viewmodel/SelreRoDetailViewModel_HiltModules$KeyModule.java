/*
 * Supplies the SelreRoDetailViewModel class name as a fixed string used as its Hilt key.
 */
package com.dalvaza.installer.view.systems.daltenor.evse.viewmodel;

public final class SelreRoDetailViewModel_HiltModules$KeyModule {
  public static String provide() {
    return "com.dalvaza.installer.view.systems.daltenor.evse.viewmodel.SelreRoDetailViewModel";
  }
}
