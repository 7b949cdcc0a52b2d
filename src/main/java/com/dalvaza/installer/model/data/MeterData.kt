/*
 * Holds one meter's status with optional power, location and load-only readings as text.
 */
package com.dalvaza.installer.model.data

/**
 * Only status is required; other fields default to null and stay mutable.
 */
data class MeterData( var status: EnStatus,
                      var activePower:String ?=null,
                      var apparentPower:String ?=null,
                      var meterLocation:String ?=null,
                      var isLoadOnly: Boolean?=null)
