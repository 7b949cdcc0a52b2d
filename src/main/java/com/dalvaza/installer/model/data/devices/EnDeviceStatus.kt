/*
 * Lists device states, each carrying the string resource id of its display label.
 */
package com.dalvaza.installer.model.data.devices

import androidx.annotation.StringRes
import com.dalvaza.installer.R

enum class EnDeviceStatus(@StringRes val stringResId : Int) {
    NORMAL(R.string.normal),
    RETIRED(R.string.retired),
    WARNING(R.string.warning),
    ERROR(R.string.error),
    MICRO(R.string.microinverter_not_reporting),
    POWER(R.string.low_power),
    COMM(R.string.loss_of_plc_comms),
    STORAGE_IDLE(R.string.idle),
    /**
     * Five constants from here share the not_reporting label, so code that needs the exact state
     * must compare the constant, not its label.
     */
    BATTERY(R.string.not_reporting),
    ENCHARGE(R.string.not_reporting),
    SOLROVO(R.string.not_reporting),
    GENERATOR(R.string.not_reporting),
    NSR(R.string.not_reporting),
    DISABLED(R.string.disabled),
    UNKNOWN(R.string.unknown),
    P_STORAGE_MEASURE(R.string.normal),
    P_CT_MEASURE(R.string.normal),
    C_STORAGE_MEASURE(R.string.normal),
    C_CT_MEASURE(R.string.normal),
}
