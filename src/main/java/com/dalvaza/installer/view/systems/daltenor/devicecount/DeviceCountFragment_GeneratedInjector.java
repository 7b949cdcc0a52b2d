package com.dalvaza.installer.view.systems.daltenor.devicecount;

// Injection interface implemented by Hilt.
public interface DeviceCountFragment_GeneratedInjector {
  /**
   * Injects the fragment's fields and is implemented by the Hilt component.
   */
  void injectDeviceCountFragment(DeviceCountFragment deviceCountFragment);
}
