/*
 * Declares the single method a component calls to inject a DeviceProvisioningListFragment.
 */
package com.dalvaza.installer.view.systems.provision;

public interface DeviceProvisioningListFragment_GeneratedInjector {
  void injectDeviceProvisioningListFragment(
      DeviceProvisioningListFragment deviceProvisioningListFragment);
}
