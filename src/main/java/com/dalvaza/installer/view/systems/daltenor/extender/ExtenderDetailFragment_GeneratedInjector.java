/*
 * Declares the one method Hilt calls to inject an ExtenderDetailFragment.
 */
package com.dalvaza.installer.view.systems.daltenor.extender;

public interface ExtenderDetailFragment_GeneratedInjector {
  void injectExtenderDetailFragment(ExtenderDetailFragment extenderDetailFragment);
}
