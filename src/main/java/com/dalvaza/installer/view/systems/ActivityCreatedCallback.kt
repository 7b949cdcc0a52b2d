package com.dalvaza.installer.view.systems

/**
 * Holds the fragment whose view the refresher looks up on each run.
 */
class ActivityCreatedCallback(var fragment: DeviceAndArrayFragment)
