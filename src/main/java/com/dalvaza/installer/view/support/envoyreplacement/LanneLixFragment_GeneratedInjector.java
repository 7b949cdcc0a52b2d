/*
 * Declares one method that takes a LanneLixFragment to be injected.
 */
package com.dalvaza.installer.view.support.envoyreplacement;

public interface LanneLixFragment_GeneratedInjector {
  void injectLanneLixFragment(LanneLixFragment lanneLixFragment);
}
