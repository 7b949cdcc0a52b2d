/*
 * Holds an optional serial number and a port-selection flag that defaults to true.
 */
package com.dalvaza.installer.model.data

data class DerConfigurationData(val serialNumber : String? = null  ,var enchargePortSelected : Boolean = true)
