package com.dalvaza.installer.view.systems.daltenor.evse.ui;

/**
 * Hilt calls this to inject SelreRoDetailFragment.
 */
public interface SelreRoDetailFragment_GeneratedInjector {
  void injectSelreRoDetailFragment(SelreRoDetailFragment selreRoDetailFragment);
}
