package com.dalvaza.installer.view.systems.daltenor.evse.ui;

public interface SelreRoListFragment_GeneratedInjector {
  /**
   * Hilt calls this to inject SelreRoListFragment.
   */
  void injectSelreRoListFragment(SelreRoListFragment selreRoListFragment);
}
