package com.dalvaza.installer.view.systems.ixrolia;

/**
 * The Hilt component implements this to inject a IxroLiaFragment.
 */
public interface IxroLiaFragment_GeneratedInjector {
  void injectIxroLiaFragment(IxroLiaFragment ixroLiaFragment);
}
