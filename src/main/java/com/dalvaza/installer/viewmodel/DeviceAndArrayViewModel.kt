package com.dalvaza.installer.viewmodel

/**
 * The screens that import this package's DeviceAndArrayViewModel use the one in
 * com.dalvaza.installer.view.systems.daltenor.
 */
typealias DeviceAndArrayViewModel = com.dalvaza.installer.view.systems.daltenor.DeviceAndArrayViewModel
