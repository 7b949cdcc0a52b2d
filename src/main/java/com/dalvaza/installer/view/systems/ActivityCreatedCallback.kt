/*
 * Holds a mutable fragment reference; DeviceArrayRefresher reads that fragment's view to refresh
 * its list.
 */
package com.dalvaza.installer.view.systems

import com.dalvaza.installer.view.systems.daltenor.DeviceAndArrayFragment

class ActivityCreatedCallback(var fragment: DeviceAndArrayFragment)
