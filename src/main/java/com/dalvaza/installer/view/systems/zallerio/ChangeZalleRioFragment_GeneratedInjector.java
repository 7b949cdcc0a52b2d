package com.dalvaza.installer.view.systems.zallerio;

/**
 * The Hilt component implements this so a ChangeZalleRioFragment can have its fields filled
 * after the framework creates it.
 */
public interface ChangeZalleRioFragment_GeneratedInjector {
  void injectChangeZalleRioFragment(ChangeZalleRioFragment changeZalleRioFragment);
}
