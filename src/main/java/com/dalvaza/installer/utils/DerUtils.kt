/*
 * Derives the DER slot values stored on an EnSystem, along with the current and count figures used
 * to size them. getDerDetails and getDerDetailsForNonNA each return a DER of three slot strings
 * plus the system's DER3 Encharge list. The first builds its slots from Constants.derMapping
 * lookups. The second marks which phases any stored or scanned Encharge sits on. The remaining
 * functions are flag checks on the system or plain arithmetic on counts and breaker sizes, with no
 * shared state.
 */
package com.dalvaza.installer.utils

import android.content.Context
import com.dalvaza.installer.core.data.envoy.DER
import com.dalvaza.installer.core.data.model.SerialAndPhaseNumber
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.MeterEnumData.PhaseTypeString
import com.dalvaza.installer.model.data.state.hasAnyEnChargeR3
import com.dalvaza.installer.model.data.state.hasSolrovoR3G
import kotlin.math.min
import timber.log.Timber

object DerUtils {

    /**
     * A null context gives a DER built from three null slots only. Otherwise each slot is a
     * Constants.derMapping lookup, which may be null when the key is missing from that map.
     */
    fun getDerDetails(context: Context?, system: EnSystem, excludeDer3: Boolean): DER {
        context ?: return DER(null, null, null)

        // Microinverter DER
        val der1 =
            Constants.derMapping[if (system.expPcuCount < 1) "None" else "IQ8 PV"]

        // Encharge DER
        val der2 = if (!system.encharges.isNullOrEmpty()) {
            // A system with one or more Encharges of any kind selects the Encharge entry; a null
            // or empty list selects None.
            Constants.derMapping["Encharge"]
        } else {
            Constants.derMapping["None"]
        }

        // Additional DER
        val der3 = if (excludeDer3) {
            system.der?.dER3
        } else {
            // An Solrovo R3G forces DER3 to "None" even when a DER3 value is stored.
            if (system.hasSolrovoR3G(context)) {
                Constants.derMapping["None"]
            } else {
                // With no Solrovo R3G, a missing stored DER3 falls back to the None mapping, and a
                // stored value passes through unchanged.
                if (system.der?.dER3 == null) {
                    Constants.derMapping["None"]
                } else {
                    system.der?.dER3
                }
            }
        }

        return DER(der1, der2, der3, system.getDer3EnchargeList())
    }

    fun getDerDetailsForNonNA(
        context: Context?,
        system: EnSystem,
        scanningEncharges: List<SerialAndPhaseNumber>
    ): DER {
        // Stored Encharges become SerialAndPhaseNumber entries. When phase support is off for the
        // system's category, each one counts as phase one, and a stored null phase also becomes
        // phase one.
        val encharges = mutableListOf<SerialAndPhaseNumber>()
        system.encharges?.forEach {
            val serialNumber = it.serialNumber
            val partNumber = it.partNumber
            val phase = if (system.isEnchargePhaseEnabledBasedOnSystemCategory(context)) {
                it.phase ?: PhaseTypeString.PHASE_ONE.label
            } else {
                PhaseTypeString.PHASE_ONE.label
            }
            encharges.add(
                SerialAndPhaseNumber(
                    serialNumber = serialNumber,
                    partNumber = partNumber,
                    phase = phase
                )
            )
        }
        // Scanned Encharges come first, then stored ones. A device in both lists is seen twice,
        // which leaves the result unchanged because each phase is only a flag.
        val allEncharges = scanningEncharges + encharges
        var derPhase1 = false
        var derPhase2 = false
        var derPhase3 = false
        // A phase flag turns true on the first Encharge seen on that phase and stays true; a phase
        // that getPhaseType maps to none of the three is ignored.
        allEncharges.forEach { encharge ->
            val phaseType = PhaseTypeString.getPhaseType(encharge.phase)
            Timber.i("phase for ENC ${encharge.serialNumber} is ${encharge.phase} and type $phaseType")
            when (phaseType) {
                PhaseTypeString.PHASE_ONE -> if (!derPhase1) derPhase1 = true
                PhaseTypeString.PHASE_TWO -> if (!derPhase2) derPhase2 = true
                PhaseTypeString.PHASE_THREE -> if (!derPhase3) derPhase3 = true
                else -> {}
            }
        }
        // Example: Encharges on phases one and three only give DER_TYPE_PHASE_A, DER_TYPE_NONE and
        // DER_TYPE_PHASE_C; with no Encharges at all, every slot is DER_TYPE_NONE.
        val derPhase1Value =
            if (derPhase1) DerNonNaPhase.DER_TYPE_PHASE_A else DerNonNaPhase.DER_TYPE_NONE
        val derPhase2Value =
            if (derPhase2) DerNonNaPhase.DER_TYPE_PHASE_B else DerNonNaPhase.DER_TYPE_NONE
        val derPhase3Value =
            if (derPhase3) DerNonNaPhase.DER_TYPE_PHASE_C else DerNonNaPhase.DER_TYPE_NONE
        val message = "" +
                "\n                derPhase1: $derPhase1Value" +
                "\n                derPhase2: $derPhase2Value" +
                "\n                derPhase3: $derPhase3Value" +
                "\n            "
        Timber.i(message.trimIndent())
        return DER(
            derPhase1Value.toString(),
            derPhase2Value.toString(),
            derPhase3Value.toString(),
            system.getDer3EnchargeList()
        )
    }

    /**
     * True when briveLinComplete is set or the system has one or more DER3 Encharges; a null
     * context or system gives false.
     */
    fun isDerConfigured(context: Context?, system: EnSystem?): Boolean {
        context ?: return false
        system ?: return false

        val briveLinCompleteFlag = system.briveLinComplete
        val hasDer3Encharges = system.getDer3EnchargeList().isNotEmpty()
        Timber.i("isDerConfigured: briveLinComplete: $briveLinCompleteFlag == hasDer3Encharges: $hasDer3Encharges")

        return briveLinCompleteFlag || hasDer3Encharges
    }

    /**
     * True when [system] has an Encharge R3, no Solrovo, a non IQ Combiner Envoy
     * and is an Ensemble 3 NA system by country
     */
    fun showDerForGridTied(context: Context?, system: EnSystem?): Boolean {
        // Three of the four flags fall back to false for a null system, and all four must hold, so
        // a null system gives false.
        val hasAnyEnchargeR3 = system?.hasAnyEnChargeR3(context) ?: false
        val noSolroVo = system?.isSystemHasSolrovo?.not() ?: false
        val isEnsemble3NaByCountry = system?.isEnsemble3NaByCountry ?: false
        val isEnvoyNonIqCombiners = EnvoyHelper.isAnyEnvoyNonIqCombiner(context, system)
        Timber.i("""PCS Improvements: getEnchargeOversubscriptionStatus hasAnyEnchargeR3: $hasAnyEnchargeR3 noSolrovo: $noSolroVo isEnvoyNonIqCombiner: $isEnvoyNonIqCombiners isEnsemble3NaByCountry: $isEnsemble3NaByCountry""")
        if (hasAnyEnchargeR3 && noSolroVo && isEnsemble3NaByCountry && isEnvoyNonIqCombiners) {
            return true
        }
        return false
    }

    fun continuousCurrent(
        der2EnchargesSize: Int,
        der3EnchargesSize: Int,
        der2BreakerSize: Double?,
        der3BreakerSize: Double?
    ): Double {
        // Each DER side contributes the smaller of 16 per Encharge and 0.8 times its breaker size,
        // with a null breaker counted as 80. Example: 3 DER2 Encharges with no breaker give
        // min(48, 64) = 48. 5 DER3 Encharges on a 60 breaker give min(80, 48) = 48. The total is
        // 96.
        val currentDerCombinations = 16.0
        val currentValueForDer2 =
            min(der2EnchargesSize * currentDerCombinations, (der2BreakerSize ?: 80.0) * 0.8)
        val currentValueForDer3 =
            min(der3EnchargesSize * currentDerCombinations, (der3BreakerSize ?: 80.0) * 0.8)
        return currentValueForDer2 + currentValueForDer3
    }

    fun overloadCurrent(enchargeCount: Int): Int {
        // 32 A per Encharge
        return enchargeCount * 32
    }

    fun expectedDer3Count(totalCount: Int): Int {
        // Examples: 3 gives 0, 6 gives 2, 10 gives 4 and 14 gives 6; negative counts also give 0.
        val der3Size = when (totalCount) {
            in Int.MIN_VALUE..4 -> {
                0
            }
            in 5..8 -> {
                totalCount - 4
            }
            in 9..12 -> {
                4
            }
            else -> {
                totalCount - 8
            }
        }
        return der3Size
    }

    fun expectedDer3CountForBriveLin(
        totalCount: Int,
        der2BreakerSize: Double,
        der3BreakerSize: Double
    ): Int {
        // Breaker sizes are divided by 20 to get Encharge counts. Example with both breakers at
        // 80: 3 gives 0; 6 gives 6 - 4 = 2; 10 passes the third test (10 <= 240 / 20) and gives 80
        // / 20 = 4; 13 gives 13 - 8 = 5.
        val currentPerSingleDer = 20
        val der2BreakerCurrent = der2BreakerSize
        val der3BreakerCurrent = der2BreakerSize + der3BreakerSize
        val der3Count = when {
            // All Encharges fit within the DER2 breaker
            totalCount <= der2BreakerCurrent / currentPerSingleDer -> {
                0
            }

            // The count beyond the DER2 breaker goes to DER3
            totalCount <= der3BreakerCurrent / currentPerSingleDer -> {
                (totalCount - der2BreakerCurrent / currentPerSingleDer).toInt()
            }

            // DER3 is capped by its own breaker
            totalCount <= (160 + der3BreakerSize) / currentPerSingleDer -> {
                (der3BreakerSize / currentPerSingleDer).toInt()
            }

            else -> {
                totalCount - 8
            }
        }
        return der3Count
    }
}
