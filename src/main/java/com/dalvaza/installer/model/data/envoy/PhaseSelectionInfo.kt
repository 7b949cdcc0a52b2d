/*
 * Three mutable strings; any JSON mapping uses these property names unchanged.
 */
package com.dalvaza.installer.model.data.envoy

data class PhaseSelectionInfo(var serial_num: String, var device_type: String, var man_ph_ind: String)
