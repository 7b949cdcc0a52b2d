/*
 * Maps the hyphenated status flag strings a meter reports to enum constants and their localized
 * text.
 */
package com.dalvaza.installer.model.data.envoy

import android.content.Context
import com.dalvaza.installer.R

enum class MeterStatusFlag(val value: String) {
    PRODUCTION_IMBALANCE(
        "production-imbalance"
    ),
    NEGATIVE_PRODUCTION(
        "negative-production"
    ),
    POWER_ON_UNUSED_PHASE(
        "power-on-unused-phase"
    ),
    NEGATIVE_TOTAL_CONSUMPTION("negative-total-consumption");

    fun getText(context: Context): String {
        // The when covers every constant, so it needs no else branch, and any new constant must be
        // added here.
        return when (this) {
            PRODUCTION_IMBALANCE -> {
                context.getString(R.string.production_imbalance)
            }
            NEGATIVE_PRODUCTION -> {
                context.getString(R.string.negative_production)
            }
            POWER_ON_UNUSED_PHASE -> {
                context.getString(R.string.power_on_unuse_phase)
            }
            NEGATIVE_TOTAL_CONSUMPTION -> {
                context.getString(R.string.negative_total_consumption)
            }
        }
    }

    companion object {
        /**
         * Matches value exactly and case-sensitively; an unknown string gives null, which
         * getMeterStatusFlag turns into an empty string.
         */
        fun from(s: String): MeterStatusFlag? = values().find { it.value == s }
    }
}
