package com.dalvaza.installer.view.systems.selrobex;

/**
 * The activity-level component implements this so an instance can be handed to it for field
 * injection.
 */
public interface SelroBexFragment_GeneratedInjector {
  void injectSelroBexFragment(SelroBexFragment unusedSelroBexFragment);
}
