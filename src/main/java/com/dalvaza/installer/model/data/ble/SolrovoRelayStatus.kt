/*
 * Maps a controller state id, received as an Int, to an enum entry and its optional label and
 * explanation string resources. getForId resolves the id by exact equality. getDisplayText and
 * getInfoText then read the strings through a Context, returning null when the entry defines no
 * resource or no Context is given.
 */
package com.dalvaza.installer.model.data.ble

import android.content.Context

import androidx.annotation.StringRes

import com.dalvaza.installer.R

/**
 * Most ids are single bits, but 0, 21 and 65537 to 65541 are not, so an id is compared as a whole
 * value and never bit-tested.
 */
enum class SolrovoRelayStatus(
    val id:Int,
    @StringRes val displayStringId: Int? = null,
    @StringRes val infoStringId: Int? = null
){

    EP_CTRL_STATE_CHECK_BUSES(
        0,
        R.string.checking_buses_and_relays,
        R.string.the_solrovo_controller_was_reset_validating_system_parameters_before_trasitioning_to_microgrid_on_grid
    ),
    EP_CTRL_STATE_CYCLE_RELAYS(
        1,
        R.string.cycling_relays,
        R.string.checking_if_error_conditions_have_cleared
    ),
    EP_CTRL_STATE_GRID_CONNECT(
        2,
        R.string.connecting_to_grid,
        R.string.your_system_is_connecting_to_the_grid_after_the_solrovo_controller_reset
    ),
    EP_CTRL_STATE_EC1_EC2_CONNECT(
        4,
        R.string.encharges_connected_connecting_nft,
        R.string.your_system_is_transitioning_to_microgid_encharge_batteries_are_connected_the_nft_is_being_connected
    ),
    EP_CTRL_STATE_GRID_OP_WAIT_FOR_ENVOY(
        8,
        R.string.on_grid_connecting_encharges,
        R.string.your_system_is_on_grid_encharge_batteries_are_in_the_process_of_being_connected
    ),
    EP_CTRL_STATE_GRID_OP_FULL(
        16,
        R.string.on_grid,
        R.string.your_system_is_operating_in_grid_connected_mode
    ),
    /**
     * Built with only an id, like the other entries without strings, so both text getters return
     * null for it.
     */
    EP_CTRL_STATE_NUM_OF(21),
    EP_CTRL_STATE_GENERATOR_START(32),
    EP_CTRL_STATE_SYNC_TO_GENERATOR(64),
    EP_CTRL_STATE_GEN_OP(128),
    EP_CTRL_STATE_MICROGRID_OK_NO_GENERATOR(
        256,
        R.string._off_grid,
        R.string.your_system_is_operating_in_microgrid_mode
    ),
    EP_CTRL_STATE_GENERATOR_DISCONNECT(512),
    EP_CTRL_STATE_SYNC_TO_GRID(
        1024,
        R.string.synchronizing_to_grid,
        R.string.your_system_is_transitioning_from_microgid_to_on_grid
    ),
    EP_CTRL_STATE_MICROGRID_REGULATORY_SHUTDOWN(
        2048,
        R.string.microgrid_failure,
        R.string.microgrid_collapsed_due_to_overloading_or_a_system_error_the_system_will_recover_soon
    ),
    EP_CTRL_STATE_MANUFACTURING_MODE(
        4096,
        R.string.manufacturing_mode,
        R.string.please_contact_customer_support
    ),
    EP_CTRL_STATE_RESET(
        8192,
        R.string.solrovo_controller_rest,
        R.string.your_solrovo_controller_has_reset_the_system_will_recover_soon
    ),
    EP_CTRL_STATE_GRID_OP_OPEN_NFT(
        16384,
        R.string.on_grid_opening_nft,
        R.string.your_system_is_on_grid_the_nft_is_being_disconnected
    ),
    EP_CTRL_STATE_MANUAL_OVERRIDE(
        32768,
        R.string.manual_override_activated,
        R.string.you_have_manually_closed_the_mid_to_go_on_grid_please_call_customer_support_if_you_did_not_do_this_intentionally
    ),
    EP_CTRL_STATE_GRID_OP_CLOSE_NFT(65536),
    EP_CTRL_STATE_GEN_CONNECT(131072),
    EP_CTRL_STATE_GEN_OP_CLOSE_NFT(262144),
    EP_CTRL_STATE_GEN_OP_OPEN_NFT(524288),
    EP_CTRL_STATE_WAIT_FOR_MICROGRID(1048576),
    EP_CTRL_STATE_WAIT_FOR_ECx_DISCONNECT(2097152),
    EP_CTRL_STATE_GEN_CONNECT_2(65537),
    EP_CTRL_STATE_GEN_OP_CLOSE_NFT_2(65538),
    EP_CTRL_STATE_GEN_OP_OPEN_NFT_2(65539),
    EP_CTRL_STATE_WAIT_FOR_MICROGRID_2(65540),
    EP_CTRL_STATE_WAIT_FOR_ECx_DISCONNECT_2(65541),
    /**
     * Shares 65541 with EP_CTRL_STATE_WAIT_FOR_ECx_DISCONNECT_2. getForId returns the first
     * declared match, so a received 65541 resolves to that earlier entry and this one is never
     * returned by id.
     */
    EP_CTRL_STATE_GRID_TIED(65541);

    /**
     * Example: EP_CTRL_STATE_GRID_OP_FULL yields the R.string.on_grid text, while
     * EP_CTRL_STATE_GEN_OP has no resource and yields null.
     */
    fun getDisplayText(context: Context?): String?{
        return if(displayStringId != null && context!=null) context.getString(displayStringId) else null
    }

    fun getInfoText(context: Context?): String?{
        return if(infoStringId != null && context!=null) context.getString(infoStringId) else null
    }

    companion object{

        /**
         * Scans values() in declaration order and returns on the first equal id. A null id or an
         * unknown value such as 3 returns null.
         */
        fun getForId(statusId: Int?): SolrovoRelayStatus?{
            statusId?.let {id->
                values().forEach {enum->
                    if(id == enum.id){
                        return enum
                    }
                }
            }
            return null
        }

    }
}
