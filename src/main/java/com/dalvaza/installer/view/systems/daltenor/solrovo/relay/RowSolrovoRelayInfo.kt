/*
 * Turns a nullable relay status bit field into readable relay states for a row view. Each
 * per-relay method tests one or more bit positions with isBitSetAt and appends the text from
 * getRelayStatusString. When the status is null, it appends the na string instead. getRelayInfo
 * calls all seven methods in a fixed order and pairs each result with its row label, so list order
 * is display order. Bits 1, 2, 3 and 0 belong to DER 1, 2, 3 and N. Bits 4 and 5 belong to the two
 * microgrid entries, bit 6 to MID N, and bits 7 to 9 to MID lines L1 to L3.
 */
package com.dalvaza.installer.view.systems.daltenor.solrovo.relay

import android.content.Context
import androidx.annotation.VisibleForTesting
import com.dalvaza.installer.R
import com.dalvaza.installer.utils.extensions.isBitSetAt

/**
 * Implementation to get relay status info for the row view.
 */
class RowSolrovoRelayInfo : SolrovoRelayInfo {

    @VisibleForTesting
    fun Context.getDer1Relay(solrovoRelayStat: Long?): String {
        return StringBuilder().apply {
            // The elvis branch runs only for a null status. The let block returns the non-null
            // builder from append, so it never falls through to the na text.
            solrovoRelayStat?.let {
                append(getRelayStatusString(isBitSet = it.isBitSetAt(1)))
            } ?: kotlin.run { append(getString(R.string.na)) }
        }.toString()
    }

    @VisibleForTesting
    fun Context.getDer2Relay(solrovoRelayStat: Long?): String {
        return StringBuilder().apply {
            solrovoRelayStat?.let {
                append(getRelayStatusString(isBitSet = it.isBitSetAt(2)))
            } ?: kotlin.run { append(getString(R.string.na)) }
        }.toString()
    }

    @VisibleForTesting
    fun Context.getDer3Relay(solrovoRelayStat: Long?): String {
        return StringBuilder().apply {
            solrovoRelayStat?.let {
                append(getRelayStatusString(isBitSet = it.isBitSetAt(3)))
            } ?: kotlin.run { append(getString(R.string.na)) }
        }.toString()
    }

    /**
     * DER N reads bit 0, the lowest position, even though getRelayInfo lists it after DER 1 to 3.
     */
    @VisibleForTesting
    fun Context.getDerNRelay(solrovoRelayStat: Long?): String {
        return StringBuilder().apply {
            solrovoRelayStat?.let {
                append(getRelayStatusString(isBitSet = it.isBitSetAt(0)))
            } ?: kotlin.run { append(getString(R.string.na)) }
        }.toString()
    }

    /**
     * One string holds two labelled entries separated by a comma: bit 4 for the first and bit 5
     * for the second. A null status gives only the na text, with no labels.
     */
    @VisibleForTesting
    fun Context.getMicroGridRelayStatus(solrovoRelayStat: Long?): String {
        return StringBuilder().apply {
            solrovoRelayStat?.let {
                append(getString(R.string.der_l1_l2))
                append(" ")
                append(getRelayStatusString(isBitSet = it.isBitSetAt(4)))
                append(", ")
                append(getString(R.string.der_l1_l3))
                append(" ")
                append(getRelayStatusString(isBitSet = it.isBitSetAt(5)))
            } ?: kotlin.run { append(getString(R.string.na)) }
        }.toString()
    }

    /**
     * MID N reads bit 6, which sits between the microgrid bits and the MID line bits.
     */
    @VisibleForTesting
    fun Context.getMidNRelay(solrovoRelayStat: Long?): String {
        return StringBuilder().apply {
            solrovoRelayStat?.let {
                append(getRelayStatusString(isBitSet = it.isBitSetAt(6)))
            } ?: kotlin.run { append(getString(R.string.na)) }
        }.toString()
    }

    /**
     * This builds "L1 a, L2 b, L3 c, " from bits 7, 8 and 9, then appends a grid state worked out
     * from that text.
     */
    override fun Context.getMidRelayStatus(solrovoRelayStat: Long?): String {
        return StringBuilder().apply {
            solrovoRelayStat?.let {
                append("L1 ")
                append(getRelayStatusString(isBitSet = it.isBitSetAt(7)))
                append(", L2 ")
                append(getRelayStatusString(isBitSet = it.isBitSetAt(8)))
                append(", L3 ")
                append(getRelayStatusString(isBitSet = it.isBitSetAt(9)))
                append(", ")

                // Grid is connected when any of the line relays reads as closed
                val closedRelay = getString(R.string.closed)
                // The check searches the builder's text, so it must run after the three line
                // states are appended. Before that point the builder holds only labels and
                // separators, so the check would always report disconnected.
                val state = if (contains(closedRelay)) R.string.grid_connected
                else R.string.grid_disconnected
                append(getString(state))
            } ?: kotlin.run { append(getString(R.string.na)) }
        }.toString()
    }

    /**
     * Function used to get user friendly relay info for different phases and grid.
     *
     * @receiver Context to access string resources.
     * @param solrovoRelayInfoInput Object that encapsulates the input params.
     * @return List of key value pairs of relay info for different lines, phases and grid.
     */
    override fun Context.getRelayInfo(
        solrovoRelayInfoInput: SolrovoRelayInfoInput,
    ): List<Pair<String, String>> {
        // Every getter receives the same solrovoRelayStat. A null status therefore turns all seven
        // values into the na text, while all seven labels still appear.
        return listOf(
            Pair(
                first = getString(R.string.der1_relay_row),
                second = getDer1Relay(solrovoRelayInfoInput.solrovoRelayStat),
            ),
            Pair(
                first = getString(R.string.der2_relay_row),
                second = getDer2Relay(solrovoRelayInfoInput.solrovoRelayStat),
            ),
            Pair(
                first = getString(R.string.der3_relay_row),
                second = getDer3Relay(solrovoRelayInfoInput.solrovoRelayStat),
            ),
            Pair(
                first = getString(R.string.dern_relay),
                second = getDerNRelay(solrovoRelayInfoInput.solrovoRelayStat),
            ),
            Pair(
                first = getString(R.string.mid_relay),
                second = getMidRelayStatus(solrovoRelayInfoInput.solrovoRelayStat),
            ),
            Pair(
                first = getString(R.string.mid_n_relay),
                second = getMidNRelay(solrovoRelayInfoInput.solrovoRelayStat),
            ),
            Pair(
                first = getString(R.string.microgrid_relay),
                second = getMicroGridRelayStatus(solrovoRelayInfoInput.solrovoRelayStat),
            ),
        )
    }
}
