package com.dalvaza.installer.view.systems.daltenor;

// Injection interface implemented by Hilt.
public interface DeviceAndArrayFragment_GeneratedInjector {
  /**
   * Injects the fragment's fields and is implemented by the Hilt component.
   */
  void injectDeviceAndArrayFragment(DeviceAndArrayFragment deviceAndArrayFragment);
}
