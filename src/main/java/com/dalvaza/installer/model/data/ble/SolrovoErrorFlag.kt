/*
 * Decodes a Solrovo error bitmask into a title and a list of localized explanations, one per set
 * bit, and looks up relay status values by id. Each constant owns one bit, from bit 0 up to bit
 * 21, so one integer can carry many errors at once. All constants share the same title string, so
 * the title is the same whichever flag is set first.
 */
package com.dalvaza.installer.model.data.ble

import android.content.Context

import androidx.annotation.StringRes

import com.dalvaza.installer.R

import java.util.LinkedList

/**
 * id is the mask tested against the reported error value; displayStringId supplies the title and
 * infoStringId the detail text.
 */
enum class SolrovoErrorFlag(
    val id: Int,
    @StringRes private val displayStringId: Int,
    @StringRes private val infoStringId: Int
) {
    EP_ERR_FLAG_MID_FUSED(
        1 shl 0,
        R.string.solrovo_error,
        R.string.your_system_cannnot_transition_to_microgid_mode_as_mid_is_stuck_closed
    ),
    EP_ERR_FLAG_EC1_FUSED(
        1 shl 1,
        R.string.solrovo_error,
        R.string.both_encharge_l1_and_l2_relays_are_stuck_closed
    ),
    EP_ERR_FLAG_EC2_FUSED(
        1 shl 2,
        R.string.solrovo_error,
        R.string.ep_error_flag_ec2_fused
    ),
    EP_ERR_FLAG_GID_FUSED(
        1 shl 3,
        R.string.solrovo_error,
        R.string.ep_error_flag_gid_fused
    ),
    EP_ERR_FLAG_NFT_FUSED(
        1 shl 4,
        R.string.solrovo_error,
        R.string.neutral_forming_transformer_nft_relays_are_stuck_closed
    ),
    EP_ERR_FLAG_NFT_OPEN(
        1 shl 5,
        R.string.solrovo_error,
        R.string.your_system_cannot_transition_to_the_microgrid_mode_as_nft_relays_are_stuck_open
    ),
    EP_ERR_FLAG_MID_OPEN(
        1 shl 6,
        R.string.solrovo_error,
        R.string.your_system_cannnot_transition_to_grid_connected_mode_as_mid_is_stuck_open
    ),
    EP_ERR_FLAG_GID_OPEN(
        1 shl 7,
        R.string.solrovo_error,
        R.string.ep_error_flag_gid_open
    ),
    EP_ERR_FLAG_EC1_OPEN(
        1 shl 8,
        R.string.solrovo_error,
        R.string.your_system_cannot_transition_to_the_microgrid_mode_as_one_or_both_the_encharge_l1_and_l2_relays_are_stuck_open
    ),
    EP_ERR_FLAG_EC2_OPEN(
        1 shl 9,
        R.string.solrovo_error,
        R.string.ep_error_flag_ec2_open
    ),
    /**
     * This flag and the next two share one info string, so a value with several of them set lists
     * the same text more than once.
     */
    EP_ERR_FLAG_I2C_INIT(
        1 shl 10,
        R.string.solrovo_error,
        R.string.your_system_is_not_operational_the_solrovo_ats_board_has_failed
    ),
    EP_ERR_FLAG_ADC_INIT(
        1 shl 11,
        R.string.solrovo_error,
        R.string.your_system_is_not_operational_the_solrovo_ats_board_has_failed
    ),
    EP_ERR_FLAG_I2C_COMM(
        1 shl 12,
        R.string.solrovo_error,
        R.string.your_system_is_not_operational_the_solrovo_ats_board_has_failed
    ),
    EP_ERR_FLAG_NFT_TEMP(
        1 shl 13,
        R.string.solrovo_error,
        R.string.your_system_is_not_operational_the_solrovo_nft_has_exceeded_temperature_limits
    ),
    EP_ERR_FLAG_ATS_TEMP(
        1 shl 14,
        R.string.solrovo_error,
        R.string.your_system_is_not_operational_the_solrovo_ats_board_has_exceeded_temperature_limits
    ),
    EP_ERR_FLAG_E3_TEMP(
        1 shl 15,
        R.string.solrovo_error,
        R.string.your_system_is_not_operational_the_solrovo_controller_board_has_exceeded_temperature_limits
    ),
    EP_ERR_FLAG_CRC_MISMATCH(
        1 shl 16,
        R.string.solrovo_error,
        R.string.your_system_is_not_operational_the_solrovo_controller_board_has_failed_to_initialize
    ),
    EP_ERR_FLAG_V_IMBALANCE(
        1 shl 17,
        R.string.solrovo_error,
        R.string.your_system_cannot_transition_to_microgird_mode
    ),
    EP_ERR_FLAG_MANUAL_OVR(
        1 shl 18,
        R.string.solrovo_error,
        R.string.your_system_is_in_the_grid_connected_mode_due_to_solrovo_manual_override
    ),
    EP_ERR_FLAG_MID_TEMP(
        1 shl 19,
        R.string.solrovo_error,
        R.string.ep_error_flag_mid_temp
    ),
    EP_ERR_FLAG_OSC_FAULT(
        1 shl 20,
        R.string.solrovo_error,
        R.string.ep_error_flag_osc_fault
    ),
    EP_ERR_FLAG_ADC_DRDY(
        1 shl 21,
        R.string.solrovo_error,
        R.string.ep_error_flag_adc_drdy
    );

    companion object{

        // Title comes from the first set flag; every set flag adds its info text
        fun processError(context: Context?, errorValue: Int?): Pair<String?, List<String>>? {
            // A null errorValue or null context gives null; zero gives a null title with an empty
            // list because no flag matches, and bits above 21 are ignored.
            return if(errorValue != null){
                if(context == null)
                    null
                else {
                    var error: String? = null
                    val errors = LinkedList<String>()

                    // values() runs in declaration order, which is lowest bit first: errorValue 5
                    // (bits 0 and 2) takes the title from MID_FUSED, then lists the MID_FUSED and
                    // EC2_FUSED info texts in that order.
                    values().forEach { flag ->
                        if(errorValue and flag.id != 0){
                            if(error == null)
                                error = context.getString(flag.displayStringId)
                            errors.add(context.getString(flag.infoStringId))
                        }
                    }
                    // The title stays null only when no known bit is set.
                    Pair(error, errors)
                }
            } else
                null
        }

        /**
         * This matches against SolrovoRelayStatus ids, not this enum's ids, and returns null when
         * nothing matches.
         */
        fun getForId(id: Int): SolrovoRelayStatus? {
            // firstOrNull scans in declaration order, so if two constants share an id the earlier
            // one wins.
            return SolrovoRelayStatus.values().firstOrNull { id == it.id }
        }
    }
}
