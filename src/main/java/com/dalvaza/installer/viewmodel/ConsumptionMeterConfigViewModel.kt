package com.dalvaza.installer.viewmodel

/**
 * The screens that import this package's ConsumptionMeterConfigViewModel use the one in
 * com.dalvaza.installer.view.systems.meter.consumption.
 */
typealias ConsumptionMeterConfigViewModel = com.dalvaza.installer.view.systems.meter.consumption.ConsumptionMeterConfigViewModel
