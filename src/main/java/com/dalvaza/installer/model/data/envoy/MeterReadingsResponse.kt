/*
 * Holds one meter reading as Gson parses it; the top-level object carries the totals, and channels
 * holds one nested reading of the same shape per phase. The check methods compare activePower of
 * the whole reading or of its channels with fixed thresholds of 10, 250 and 500.
 * isProductionInRange instead compares it with an expected total that the caller supplies.
 */
package com.dalvaza.installer.model.data.envoy

import android.content.Context
import com.dalvaza.installer.model.data.Profile
import com.dalvaza.installer.utils.service.AbGatingManager
import com.google.gson.annotations.SerializedName
import java.util.Date
import kotlin.math.abs
import kotlin.math.absoluteValue

class MeterReadingsResponse {
    var activePower: Float = 0F
    var reactivePower: Float = 0F
    var channels: ArrayList<MeterReadingsResponse>? = null
    var eid: Long = 0
        private set
    var voltage: Float? = null
        private set
    var current: Float? = null
        private set
    var pwrFactor: Float? = null
        private set

    @SerializedName("timestamp")
    var updatedAt: Date? = null
        private set

    @SerializedName("actEnergyDlvd")
    var activeEnergyDelivered: Float = 0F
        private set

    @SerializedName("actEnergyRcvd")
    var activeEnergyReceived: Float = 0F
        private set

    var apparentEnergy: Float = 0F
        private set
    var apparentPower: Float = 0F
        private set

    /**
     * Carries over only activePower, reactivePower and channels, and it assigns the same channels
     * list object, so a channel changed through the copy also changes in the original.
     */
    fun copy(): MeterReadingsResponse {
        val meterReadingsResponse = MeterReadingsResponse()
        meterReadingsResponse.activePower = activePower
        meterReadingsResponse.channels = channels
        meterReadingsResponse.reactivePower = reactivePower
        return meterReadingsResponse
    }

    fun isProductionTotalPowerHigher(totalPower: Int?, currentPower: Float): Boolean {
        return currentPower > (totalPower?.toFloat() ?: 0F)
    }

    /**
     * Passes unless the gate is on and currentPower reaches 500. The gap is divided by the larger
     * of the two values: a total of 1000 with a current of 950 gives 50/1000 = 5 percent, which
     * passes, while a current of 1100 gives 100/1100 ≈ 9.1 percent, which fails. A null totalPower
     * makes both fallbacks 1, so any gated reading fails.
     */
    fun isProductionInRange(context: Context, totalPower: Int?, currentPower: Float): Boolean {
        val plcStability = AbGatingManager.isAbGatedFor(context, "ITK_Allow_Meter_PLC_Comparison_Check")
        val powerCeilingPassed = currentPower >= 500F
        if (plcStability && powerCeilingPassed) {
            val totalPowerLenient: Float? = totalPower?.toFloat()?.coerceAtLeast(currentPower)
            val totalSourcePower = totalPower?.toFloat() ?: 1F
            val percentageDiff = (abs(totalSourcePower - currentPower) / (totalPowerLenient ?: 1F)).absoluteValue * 100
            return percentageDiff < 7.5F
        }
        return true
    }

    fun isCloseToZero() = activePower.absoluteValue <= 10

    /**
     * True when the total is at or below -10 or when any checked channel is; phase limits which
     * channels are checked only for a consumption meter.
     */
    fun isPowerNotInRange(isConsumptionMeter: Boolean = false, phase: Int = 3) =
            activePower <= -10 || !isChannelPowerInRange(isConsumptionMeter, phase)

    // Split phase only: the two channels must differ by less than 2 percent of the larger one
    fun isReadingBalanced(phaseCount: Int): Boolean {
        if (phaseCount != 2) return true
        if (activePower < 500) return true
        // A non-null channels list needs at least two entries here. Channels of 300 and 290 give
        // 10/300 ≈ 3.3 percent, which is not balanced.
        val max = (channels?.get(0)?.activePower ?: 1F).coerceAtLeast(channels?.get(1)?.activePower
                ?: 1F)
        val error = (((channels?.get(0)?.activePower ?: 0F) - (channels?.get(1)?.activePower ?: 1F)) / max).absoluteValue * 100
        return error < 2.0f
    }

    fun isChannelPowerInRange(isConsumptionMeter: Boolean = false, phaseCount: Int = 3): Boolean {
        // The return inside the inlined forEachIndexed leaves the whole method at the first
        // failing channel; a null list passes.
        channels?.forEachIndexed { index, target ->
            if (isConsumptionMeter) {
                // only the channels of the used phases are checked
                if ((index < phaseCount) && (target.activePower <= -10)) return false
            } else {
                if (target.activePower <= -10) return false
            }
        }
        return true
    }

    fun isReactiveCurrentInRange(context: Context, noOfMicroInverter: Int): Boolean {
        return true
    }

    /**
     * Step 0 asks whether a used phase reads 250 or more, and step 1 whether one reads -250 or
     * less. Any other step, or no channels, gives false.
     */
    fun isPolarityFlipRequired(step: Int, phaseCount: Int = 3): Boolean {
        when (step) {
            0 -> {
                channels?.forEachIndexed { index, target ->
                    if (index < phaseCount && target.activePower >= 250) return true
                }
            }
            1 -> {
                channels?.forEachIndexed { index, target ->
                    if (index < phaseCount && target.activePower <= -250) return true
                }
            }
            else -> {
                return false
            }
        }
        return false
    }

    /**
     * True only when the magnitude is under 10, a profile with user details exists, and that user
     * does not require the zero production check.
     */
    fun isTheCheckAfterSunset(context: Context): Boolean {
        val productionPowerZeroAndIsAfterSunset = activePower.absoluteValue < 10
        if (productionPowerZeroAndIsAfterSunset) {
            val profile = Profile.createInstance(context)
            val userDetails = profile?.userDetails
            val isInstaller = userDetails != null &&
                    !userDetails.shouldZeroProductionPowerCheckMade(context)
            return isInstaller
        }
        return false
    }

    /**
     * Without a voltage the divisor is 1, so the result equals reactivePower.
     */
    fun getReactiveCurrent() = reactivePower / (voltage ?: 1F)

    fun getActiveEnergy(type: MeterMeasurementType): Float {
        // Net consumption is delivered minus received, so 12 - 5 = 7; every other type uses
        // delivered energy alone.
        return if (type == MeterMeasurementType.NET_CONSUMPTION) {
            activeEnergyDelivered - activeEnergyReceived
        } else {
            activeEnergyDelivered
        }
    }

    /**
     * Changes this object and returns it for chaining; call it on copy() to leave the original
     * activePower unchanged.
     */
    fun switchPolarity(): MeterReadingsResponse {
        activePower *= -1F
        return this
    }
}
