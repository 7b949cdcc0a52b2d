/*
 * Declares the method through which a generated component injects a MainActivity.
 */
package com.dalvaza.installer.view.home;

public interface MainActivity_GeneratedInjector {
  void injectMainActivity(MainActivity mainActivity);
}
