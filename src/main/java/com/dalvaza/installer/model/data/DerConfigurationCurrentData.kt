/*
 * Pairs a current kind with its recommended and existing values, plus optional status text.
 */
package com.dalvaza.installer.model.data

data class DerConfigurationCurrentData(
    val statusText: String? = null,
    val type : CurrentDataType,
    var recommended : Double,
    var existing : Double)
