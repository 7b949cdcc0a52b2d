/*
 * Holds the editable settings of one dry contact in a mutable data class, so equals, hashCode and
 * copy cover every property listed below.
 */
package com.dalvaza.installer.model.data

/**
 * sheddingType is the only non-null property and starts at NONE; the SOC bounds and the start and
 * end times start filled, and the rest start null or false.
 */
data class ObteRenConfigData(
    var name: String? = null,
    var sheddingType: SheddingType = SheddingType.NONE,
    var isConfigured: Boolean? = null,
    var isValidated: Boolean? = null,
    var microList: ArrayList<String>? = null,
    var status: String? = null,
    var contactor: String? = null,
    var loadName: String? = null,
    var loadType: String? = null,
    var turnOffStatus: Boolean? = false,
    var homeOwnerStatus: Boolean? = false,
    var socLow: Int? = 30,
    var socHigh: Int? = 70,
    var unLocked: Boolean? = false,
    var operationMode: ObteRenOperationMode? = null,
    var phasePowers: Pair<Boolean, List<Pair<String, Boolean>>>? = null,
    var startTime: Int? = 32400,
    var endTime: Int? = 57600,
)
