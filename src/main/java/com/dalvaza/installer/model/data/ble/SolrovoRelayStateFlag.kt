/*
 * Names nine relay bits of a status word and reads any one of them as a string resource id.
 */
package com.dalvaza.installer.model.data.ble

import com.dalvaza.installer.R

enum class SolrovoRelayStateFlag(val value: Int) {
    EP_RLY_STAT_NFT_L1(0x00001),
    EP_RLY_STAT_NFT_N(0x00002),
    EP_RLY_STAT_GID_L1(0x00004),
    EP_RLY_STAT_GID_L2(0x00008),
    EP_RLY_STAT_EC1_L1(0x00010),
    EP_RLY_STAT_EC1_L2(0x00020),
    EP_RLY_STAT_EC2_L1(0x00040),
    EP_RLY_STAT_EC2_L2(0x00080),
    EP_RLY_STAT_MID(0x00100);

    companion object {

        /**
         * A clear bit gives R.string.open, a set bit gives R.string.closed, and a null word gives
         * R.string.na. For example, 0x5 tested against GID_L1 (0x4) is closed.
         */
        fun getStatus(integer: Int?, relayFlag: SolrovoRelayStateFlag): Int{
            return integer?.let { status->
                if (status and relayFlag.value == 0) R.string.open else R.string.closed
            } ?: R.string.na
        }
    }
}
