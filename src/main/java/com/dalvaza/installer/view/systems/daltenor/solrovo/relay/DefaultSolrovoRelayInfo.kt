/*
 * Builds the labelled relay rows shown for a Solrovo when no more specific layout applies,
 * decoding one relay status word into readable open/closed text. getRelayInfo hands
 * solrovoRelayStat from the input to each row helper, some defined here and some inherited from
 * SolrovoRelayInfo, so every row decodes the same word. The PV row is added only when hasIQ8Pvs
 * finds a matching inverter, giving three or four rows in a fixed order. A null status word turns
 * every row's value into the not-available string.
 */
package com.dalvaza.installer.view.systems.daltenor.solrovo.relay

import android.content.Context
import androidx.annotation.VisibleForTesting
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.utils.Constants
import com.dalvaza.installer.utils.DeviceUtils
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.extensions.isBitSetAt

/**
 * [SolrovoRelayInfo] implementation that returns default relay status info.
 */
open class DefaultSolrovoRelayInfo: SolrovoRelayInfo {

    @VisibleForTesting
    fun Context.getIQBatteryRelay(solrovoRelayStat: Long?): String {
        val relayStatus = StringBuilder()
        return if (solrovoRelayStat == null) {
            relayStatus.append(getString(R.string.na))
            relayStatus.toString()
        } else {
            // Bits 4 and 5 give L1 and L2; EC1_RELAY is not MID_RELAY, so plain closed/open
            // wording is used. For a word of 48 (bits 4 and 5 set) the result is "L1 " + closed +
            // ", L2 " + closed.
            relayStatus.append("L1 " + getRelayStatusString(Utility.RelayType.EC1_RELAY, solrovoRelayStat.isBitSetAt(4)))
            relayStatus.append(", L2 " + getRelayStatusString(Utility.RelayType.EC1_RELAY, solrovoRelayStat.isBitSetAt(5)))
            relayStatus.toString()
        }
    }

    /**
     *  PV Relay L1 and L2 Bit :
     *  Bit 4 >> L1
     *  Bit 5 >> L2 */
    @VisibleForTesting
    fun Context.getPvRelayStatus(solrovoRelayStat: Long?): String {
        val relayStatus = StringBuilder()
        return if (solrovoRelayStat == null) {
            relayStatus.append(getString(R.string.na))
            relayStatus.toString()
        } else {
            relayStatus.append(getRelayStatusString(Utility.RelayType.PV_RELAY, solrovoRelayStat.isBitSetAt(4)))
                .append(", ")
                .append(getRelayStatusString(Utility.RelayType.PV_RELAY, solrovoRelayStat.isBitSetAt(5)))
            relayStatus.toString()
        }
    }

    override fun Context.getRelayInfo(
        solrovoRelayInfoInput: SolrovoRelayInfoInput
    ): List<Pair<String, String>> {

        return mutableListOf<Pair<String, String>>().apply {
            add(
                Pair(
                    getString(R.string.encharge_relay),
                    getIQBatteryRelay(solrovoRelayInfoInput.solrovoRelayStat)
                )
            )
            add(
                Pair(
                    getString(R.string.nft_relay),
                    getNFTRelay(solrovoRelayInfoInput.solrovoRelayStat)
                )
            )

            // Add PV relay only for systems with IQ8 PVs
            if (solrovoRelayInfoInput.system?.hasIQ8Pvs(
                    this@getRelayInfo,
                    envoyIndex = solrovoRelayInfoInput.envoyIndex
                ) == true
            ) {
                // A null system makes the ?. chain yield null, and null == true is false, so the
                // PV row is left out.
                add(
                    Pair(
                        getString(R.string.pv_relay),
                        getPvRelayStatus(solrovoRelayInfoInput.solrovoRelayStat)
                    )
                )
            }

            add(
                Pair(
                    getString(R.string.mid_relay),
                    getMidRelayStatus(solrovoRelayInfoInput.solrovoRelayStat)
                )
            )
        }
    }
}

/**
 * Whether the gateway with this index (every gateway for a null index) has IQ8 microinverters.
 */
private fun EnSystem.hasIQ8Pvs(context: Context?, envoyIndex: Int?): Boolean =
    inverters.orEmpty().filter { envoyIndex == null || it.envoyRefId == envoyIndex }.any {
        // An inverter counts when the type looked up from its short part number contains "IQ8"; a
        // null part number is treated as empty, and a null type fails the == true check.
        Constants.getMicroinverterTypeFromPartNumber(context, DeviceUtils.getShortPartNumber(it.partNumber.orEmpty()))
            ?.contains("IQ8") == true
    }
