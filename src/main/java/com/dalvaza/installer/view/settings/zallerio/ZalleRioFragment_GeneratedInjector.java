/*
 * Declares one method that takes a ZalleRioFragment to be injected.
 */
package com.dalvaza.installer.view.settings.zallerio;

public interface ZalleRioFragment_GeneratedInjector {
  void injectZalleRioFragment(ZalleRioFragment zalleRioFragment);
}
