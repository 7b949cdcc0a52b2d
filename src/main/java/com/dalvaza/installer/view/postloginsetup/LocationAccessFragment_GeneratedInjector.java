/*
 * Declares one method that takes a LocationAccessFragment to be injected.
 */
package com.dalvaza.installer.view.postloginsetup;

public interface LocationAccessFragment_GeneratedInjector {
  void injectLocationAccessFragment(LocationAccessFragment locationAccessFragment);
}
