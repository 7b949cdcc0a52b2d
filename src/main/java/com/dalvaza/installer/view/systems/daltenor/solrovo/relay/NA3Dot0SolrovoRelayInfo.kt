/*
 * Builds the relay rows that SolrovoRelayInfoFactory selects for R3 ensemble devices in a non-ROW
 * system for which isEnsemble3NaByCountry is true. One status word is split into three two-phase
 * DER relay readings (bits 4–5, 6–7 and 2–3), then the inherited NFT (bits 0–1) and MID (bit 8)
 * readings, so bits 0 through 8 are all read. Each DER label also carries the system's DER display
 * name, so the system feeds only the labels while the word feeds the values. The list always has
 * five rows in the same order; a null word gives not-available values but keeps the labels.
 */
package com.dalvaza.installer.view.systems.daltenor.solrovo.relay

import android.content.Context
import androidx.annotation.VisibleForTesting
import com.dalvaza.installer.R
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.extensions.isBitSetAt

class NA3Dot0SolrovoRelayInfo: SolrovoRelayInfo {

    /**
     * Get the display name for the provided DER, using the PV and battery titles
     */
    private fun Context.getDerDisplayName(der : String?) : String {
        // A null DER (no system, no der block, or no entry) is passed on as null; the localized PV
        // and battery titles are handed to the shared helper rather than chosen here.
        return Utility.getDerDisplayName(
            context = this,
            der = der,
            pvTitle = getString(R.string.pv),
            batteryTitle = getString(R.string.battery)
        )
    }

    /**
     * DER1 Relay L1 and L2 Bit :
     *  Bit 4 >> L1
     *  Bit 5 >> L2
     */
    @VisibleForTesting
    fun Context.getDer1Relay(solrovoRelayStat: Long?): String {
        val relayStatus = StringBuilder()
        return if (solrovoRelayStat == null) {
            relayStatus.append(getString(R.string.na))
            relayStatus.toString()
        } else {
            // No relay type is passed, so the default null type gives plain closed/open wording.
            // With a word of 48 (binary 110000), bits 4 and 5 are set and both phases read closed.
            relayStatus.append("L1 " + getRelayStatusString(isBitSet = solrovoRelayStat.isBitSetAt(4)))
            relayStatus.append(", L2 " + getRelayStatusString(isBitSet = solrovoRelayStat.isBitSetAt(5)))
            relayStatus.toString()
        }
    }

    /**
     * DER2 Relay L1 and L2 Bit
     *  Bit 6 >> L1
     *  Bit 7 >> L2
     */
    @VisibleForTesting
    fun Context.getDer2Relay(solrovoRelayStat: Long?): String {
        val relayStatus = StringBuilder()
        return if (solrovoRelayStat == null) {
            relayStatus.append(getString(R.string.na))
            relayStatus.toString()
        } else {
            relayStatus.append("L1 " + getRelayStatusString(isBitSet = solrovoRelayStat.isBitSetAt(6)))
            relayStatus.append(", L2 " + getRelayStatusString(isBitSet = solrovoRelayStat.isBitSetAt(7)))
            relayStatus.toString()
        }
    }

    /**
     * DER3 Relay L1 and L2 Bit
     *  Bit 2 >> L1
     *  Bit 3 >> L2
     */
    @VisibleForTesting
    fun Context.getDer3Relay(solrovoRelayStat: Long?): String {
        val relayStatus = StringBuilder()
        return if (solrovoRelayStat == null) {
            relayStatus.append(getString(R.string.na))
            relayStatus.toString()
        } else {
            // DER3 reads the lower bits 2 and 3, below those of DER1 and DER2, so the row order
            // does not follow bit order.
            relayStatus.append("L1 " + getRelayStatusString(isBitSet = solrovoRelayStat.isBitSetAt(2)))
            relayStatus.append(", L2 " + getRelayStatusString(isBitSet = solrovoRelayStat.isBitSetAt(3)))
            relayStatus.toString()
        }
    }

    override fun Context.getRelayInfo(
        solrovoRelayInfoInput: SolrovoRelayInfoInput
    ): List<Pair<String, String>> {

        return mutableListOf<Pair<String, String>>().apply {
            add(
                Pair(
                    "${getString(R.string.der1_relay_na)} (${getDerDisplayName(solrovoRelayInfoInput.system?.der?.dER1)})",
                    getDer1Relay(solrovoRelayInfoInput.solrovoRelayStat)
                )
            )

            add(
                Pair(
                    "${getString(R.string.der2_relay_na)} (${getDerDisplayName(solrovoRelayInfoInput.system?.der?.dER2)})",
                    getDer2Relay(solrovoRelayInfoInput.solrovoRelayStat)
                )
            )

            add(
                Pair(
                    "${getString(R.string.der3_relay_na)} (${getDerDisplayName(solrovoRelayInfoInput.system?.der?.dER3)})",
                    getDer3Relay(solrovoRelayInfoInput.solrovoRelayStat)
                )
            )

            add(
                Pair(
                    getString(R.string.nft_relay),
                    getNFTRelay(solrovoRelayInfoInput.solrovoRelayStat)
                )
            )
            add(
                Pair(
                    getString(R.string.mid_relay),
                    getMidRelayStatus(solrovoRelayInfoInput.solrovoRelayStat)
                )
            )
        }
    }
}
