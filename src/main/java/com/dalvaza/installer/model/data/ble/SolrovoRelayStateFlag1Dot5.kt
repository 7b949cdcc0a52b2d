/*
 * Reads one relay's open or closed state from a 14-bit status mask. Unlike
 * SolrovoRelayStateFlag1Dot2, bit 0 is NFT_L1, NFT_N is bit 1 and GID_L2 precedes GID_L1, so a
 * value must be decoded with the matching enum.
 */
package com.dalvaza.installer.model.data.ble

import com.dalvaza.installer.R

enum class SolrovoRelayStateFlag1Dot5(val value: Int) {
    EP_RLY_STAT_NFT_L1(1 shl 0),
    EP_RLY_STAT_NFT_N(1 shl 1),
    EP_RLY_STAT_GID_L2(1 shl 2),
    EP_RLY_STAT_GID_L1(1 shl 3),
    EP_RLY_STAT_EC1_L1(1 shl 4),
    EP_RLY_STAT_EC1_L2(1 shl 5),
    EP_RLY_STAT_EC2_L1(1 shl 6),
    EP_RLY_STAT_EC2_L2(1 shl 7),
    EP_RLY_STAT_MID(1 shl 8),
    EP_RLY_STAT_GEN_START(1 shl 9),
    EP_RLY_STAT_NC1(1 shl 10),
    EP_RLY_STAT_NC2(1 shl 11),
    EP_RLY_STAT_NO1(1 shl 12),
    EP_RLY_STAT_NO2(1 shl 13);

    companion object {
        /**
         * A cleared bit maps to open and a set bit to closed; e.g. 8 with EP_RLY_STAT_GID_L1 gives
         * closed.
         */
        fun getStatus(stateValue: Int?, relayFlag: SolrovoRelayStateFlag1Dot5): Int {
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
