/*
 * Reads one relay's open or closed state from a status bitmask in this layout of nine relays at
 * bits 0 to 8.
 */
package com.dalvaza.installer.model.data.ble

import com.dalvaza.installer.R

enum class SolrovoRelayStateFlag1Dot2(val value: Int) {
    EP_RLY_STAT_NFT_N(1 shl 0),
    EP_RLY_STAT_NFT_L2(1 shl 1),
    EP_RLY_STAT_GID_L1(1 shl 2),
    EP_RLY_STAT_GID_L2(1 shl 3),
    EP_RLY_STAT_EC1_L1(1 shl 4),
    EP_RLY_STAT_EC1_L2(1 shl 5),
    EP_RLY_STAT_EC2_L1(1 shl 6),
    EP_RLY_STAT_EC2_L2(1 shl 7),
    EP_RLY_STAT_MID(1 shl 8);

    companion object {
        /**
         * Returns a string resource id, not text: stateValue 4 with EP_RLY_STAT_GID_L1 (bit 2)
         * gives R.string.closed, 0 gives open, null gives na.
         */
        fun getStatus(stateValue: Int?, relayFlag: SolrovoRelayStateFlag1Dot2): Int {
            return if (stateValue != null) {
                if ((stateValue and relayFlag.value) == 0)
                    R.string.open
                else
                    R.string.closed
            } else
                R.string.na
        }
    }
}
