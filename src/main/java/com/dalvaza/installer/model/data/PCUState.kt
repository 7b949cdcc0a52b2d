/*
 * Maps numeric operating-state codes to an entry with an error flag and a display string resource,
 * and resolves raw codes through the companion lookup.
 */
package com.dalvaza.installer.model.data

import androidx.annotation.StringRes

import com.dalvaza.installer.R

/**
 * id is the code matched against incoming values, and each id is distinct so a lookup hits at most
 * one entry.
 */
enum class PCUState(val id: Int, val isError: Boolean, @StringRes val stringResId: Int) {

    EN_OP_ST_IDLE(0, false, R.string.idle),
    EN_OP_ST_STARTING(1, false, R.string.starting),
    EN_OP_ST_DISCOVERY(2, false, R.string.discovering),
    EN_OP_ST_THROTTLED(3, false, R.string.normal),
    EN_OP_ST_MPPT(4, false, R.string.mppt_mode),
    EN_OP_ST_BURSTING(5, false, R.string.bursting_mode),
    EN_OP_ST_CONSTANT_VIN(6, false, R.string.constant_vin_mode),
    EN_OP_ST_STANDBY(7, false, R.string.float_mode),
    EN_OP_ST_PROTECTION_FAULT(8, true, R.string.grid_fault),
    EN_OP_ST_GRID_FAULT(9, true, R.string.shutting_down),
    EN_OP_ST_DCR(10, false, R.string.checking_dc_resistance),
    EN_OP_ST_UNKNOWN_STATE(99, true, R.string.unknown_state),
    EN_OP_ST_DMIR_INIT_FAILED(100, true, R.string.data_model_initialisation_failed),
    EN_OP_ST_HOST_SHUTOFF(101, false, R.string.host_shutoff),
    EN_OP_ST_NUM_OF(14, true, R.string.error),
    UNKNOWN(111, false, R.string.na);

    companion object
    {
        // Scans entries in declaration order for a matching id, with UNKNOWN as the fallback:
        // from(14) gives EN_OP_ST_NUM_OF, while from(12) gives UNKNOWN.
        fun from(value: Int): PCUState = PCUState.values().find {
                itr -> itr.id == value
        }?:UNKNOWN
    }

}
