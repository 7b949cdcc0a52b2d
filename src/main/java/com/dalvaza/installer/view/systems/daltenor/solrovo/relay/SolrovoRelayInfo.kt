package com.dalvaza.installer.view.systems.daltenor.solrovo.relay

import android.content.Context
import com.dalvaza.installer.R
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.extensions.isBitSetAt

/**
 * Interface to handle the retrieval of Solrovo relay status info.
 * Depending on system and envoy type, it may be different
 */
interface SolrovoRelayInfo {
    /**
     * Retrieve complete Solrovo relay info as key-value pair list for the provided param (system and ensemble)
     */
    fun Context.getRelayInfo(solrovoRelayInfoInput: SolrovoRelayInfoInput): List<Pair<String, String>>

    /**
     * Get relay status String based on the bit provided. '1' means closed and '0' means open
     */
    fun Context.getRelayStatusString(replayType: Utility.RelayType? = null, isBitSet: Boolean): String {
        // Only the MID relay gets the grid connected or disconnected wording; every other type,
        // including null, gets plain open or closed.
        return if (isBitSet) {
            if (replayType == Utility.RelayType.MID_RELAY)
                getString(R.string.closed_grid_connected)
            else
                getString(R.string.closed)
        } else {
            if (replayType == Utility.RelayType.MID_RELAY)
                getString(R.string.open_grid_disconnected)
            else
                getString(R.string.open)
        }
    }

    /**
     * MID relay status from bit 8
     */
    fun Context.getMidRelayStatus(solrovoRelayStat: Long?): String {
        // For example 256 (bit 8 set) reads as closed, grid connected, and 0 as open, grid
        // disconnected.
        val relayStatus = StringBuilder()
        return if (solrovoRelayStat == null) {
            relayStatus.append(getString(R.string.na))
            relayStatus.toString()
        } else {
            relayStatus.append(getRelayStatusString(Utility.RelayType.MID_RELAY, solrovoRelayStat.isBitSetAt(8)))
            relayStatus.toString()
        }
    }

    /**
     *  NFT Relay: L1 and N Bit :
     *  Bit 0 >> L1
     *  Bit 1 >> N
     */
    fun Context.getNFTRelay(solrovoRelayStat: Long?): String {
        // For example 0b01 gives "L1 closed, N open".
        val relayStatus = StringBuilder()
        return if (solrovoRelayStat == null) {
            relayStatus.append(getString(R.string.na))
            relayStatus.toString()
        } else {
            relayStatus.append("L1 " + getRelayStatusString(Utility.RelayType.NFT_RELAY, solrovoRelayStat.isBitSetAt(0)))
            relayStatus.append(", N " + getRelayStatusString(Utility.RelayType.NFT_RELAY, solrovoRelayStat.isBitSetAt(1)))
            relayStatus.toString()
        }
    }
}
