/*
 * Same open/closed decoding over 14 relay bits: NFT_N and NFT_L2 sit at bits 0 and 1 as in
 * SolrovoRelayStateFlag1Dot2, GID_L2 and GID_L1 at bits 2 and 3 as in SolrovoRelayStateFlag1Dot5.
 */
package com.dalvaza.installer.model.data.ble

import com.dalvaza.installer.R

enum class SolrovoRelayStateFlag2Dot0(val value: Int) {
    EP_RLY_STAT_NFT_N(1 shl 0),
    EP_RLY_STAT_NFT_L2(1 shl 1),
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
         * stateValue 512 with EP_RLY_STAT_GEN_START (bit 9) gives R.string.closed; any other flag
         * gives open.
         */
        fun getStatus(stateValue: Int?, relayFlag: SolrovoRelayStateFlag2Dot0): Int {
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
