/*
 * Device statuses, each tied to the Android string resource used as its display label. Several
 * statuses share the not_reporting label, so a label cannot be mapped back to a single status.
 */
package com.dalvaza.installer.model.data;

import androidx.annotation.StringRes;

import com.dalvaza.installer.R;

public enum EnDeviceStatus {

    NORMAL(R.string.normal),
    RETIRED(R.string.retired),

    WARNING(R.string.warning),
    ERROR(R.string.error),
    MICRO(R.string.not_reporting),
    POWER(R.string.low_power),
    COMM(R.string.loss_of_plc_comms),
    STORAGE_IDLE(R.string.storage_idle),
    BATTERY(R.string.not_reporting),
    ENCHARGE(R.string.not_reporting),
    SOLROVO(R.string.not_reporting),
    GENERATOR(R.string.not_reporting),
    NSR(R.string.not_reporting),
    DISABLED(R.string.disabled),
    UNKNOWN(R.string.unknown);

    public final int stringResId;

    EnDeviceStatus(@StringRes int stringResId) {
        this.stringResId = stringResId;
    }


    @StringRes
    public final int getStringResId() {
        return stringResId;
    }
}
