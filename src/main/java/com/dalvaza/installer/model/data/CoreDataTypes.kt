package com.dalvaza.installer.model.data

/*
 * These types live in core.data; the files that import them from this package use the same
 * classes.
 */
typealias Day = com.dalvaza.installer.core.data.tariffandstorage.Day
typealias Address = com.dalvaza.installer.core.data.system.Address

/** The microinverter is the devices.Inverter entity; files importing it from here use that class. */
typealias Inverter = com.dalvaza.installer.model.data.devices.Inverter

/** How an Error is shown; screens name it ShowAs or ShowErrorType. */
typealias ShowAs = ErrorShow
typealias ShowErrorType = ErrorShow
