package com.dalvaza.installer.viewmodel

/**
 * The screens that import this package's DeviceListViewModel use the one in
 * com.dalvaza.installer.view.systems.daltenor.
 */
typealias DeviceListViewModel = com.dalvaza.installer.view.systems.daltenor.DeviceListViewModel
