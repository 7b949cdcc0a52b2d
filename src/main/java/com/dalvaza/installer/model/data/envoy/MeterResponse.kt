/*
 * Holds a meter's configuration as Gson reads it and turns its raw strings into enums for the
 * measurement type, metering status and phase mode. A null status or phase mode stays null, an
 * unrecognized one falls back to NOT_METERING or SINGLE, and an unknown measurement type becomes
 * NET_CONSUMPTION. Whether a meter counts as enabled and configured also depends on the site-wide
 * disable switches in SiteDataManager. The remaining methods turn enums, flags and phase numbers
 * into display text.
 */
package com.dalvaza.installer.model.data.envoy

import android.content.Context
import android.text.TextUtils
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.envoy.MeterMeasurementType.*
import com.dalvaza.installer.utils.service.SiteDataManager
import com.google.gson.annotations.SerializedName
import timber.log.Timber
import java.util.Locale

class MeterResponse {
    var eid: Long = 0
    var state: String? = null
        private set
    @SerializedName("meteringStatus") private var meteringStatusValue: String? = null
    var measurementType: String? = null
    @SerializedName("phaseMode") private var phaseModeValue: String? = null
    private var statusFlags: ArrayList<String>? = null
    var phaseCount = 1

    /**
     * The setters here write enabled, disabled or not_configured, and isEnabled matches the string
     * enabled exactly.
     */
    fun setEnabled(enabled: Boolean) {
        state = if (enabled) "enabled" else "disabled"
    }

    fun isConfigured(): Boolean = getMeteringStatus() == Status.NORMAL

    fun clearState() {
        state = "not_configured"
    }

    // Unknown measurement types fall back to NET_CONSUMPTION
    val meterMeasurementType: MeterMeasurementType
        get() {
            // A null measurementType matches no value, so it also ends as NET_CONSUMPTION.
            val measurementType = measurementType
            var meterMeasurementType = PRODUCTION
            if (measurementType != PRODUCTION.value) {
                meterMeasurementType = GENERATOR
                if (measurementType != GENERATOR.value) {
                    meterMeasurementType = STORAGE
                    if (measurementType != STORAGE.value) {
                        meterMeasurementType = TOTAL_CONSUMPTION
                        if (measurementType != TOTAL_CONSUMPTION.value) {
                            meterMeasurementType = NET_CONSUMPTION
                        }
                    }
                }
            }
            return meterMeasurementType
        }

    /** The same type, under the name some repositories read it by. */
    val measurementTypeEnum: MeterMeasurementType
        get() = meterMeasurementType

    val isEnabled: Boolean
        get() = TextUtils.equals(state, "enabled")

    val isEnabledAndConfigured: Boolean
        get() {
            val isEnabled = TextUtils.equals(state, "enabled")
            // GENERATOR is the only type left for the else branch, so a generator meter never
            // counts as enabled and configured; STORAGE ignores the site switches.
            return when (meterMeasurementType) {
                PRODUCTION -> {
                    isEnabled && !SiteDataManager.instance.dorveRaDisable
                }
                NET_CONSUMPTION, TOTAL_CONSUMPTION -> {
                    isEnabled && !SiteDataManager.instance.consumptionMeterDisable
                }
                STORAGE -> {
                    isEnabled
                }
                else -> {
                    false
                }
            }
        }

    fun getMeterStatusFlag(context: Context): List<String> {
        // A null flag list yields an empty list. A flag with no matching MeterStatusFlag becomes
        // an empty string, so the result keeps one entry per input flag.
        val target: List<String> = this.statusFlags ?: return emptyList()
        val arrayList = ArrayList<String>(target.size)
        for (item in target) {
            val cur: MeterStatusFlag? = MeterStatusFlag.from(item)
            arrayList.add(cur?.getText(context) ?: "")
        }
        return arrayList
    }

    fun setMeasurementType(measurementType: MeterMeasurementType) {
        this.measurementType = measurementType.value
    }

    /**
     * Reads only its arguments, not this meter: the two consumption values map to their labels and
     * any other value to an empty string. A null context gives null for those two values.
     */
    fun getMeteringLocation(context: Context?, locValue: String?): String? {
        val consumptionWithProductionLabel: Boolean = locValue == NET_CONSUMPTION.value
        val consumptionLabel: Boolean = locValue == TOTAL_CONSUMPTION.value
        return if (consumptionWithProductionLabel) {
            context?.getString(R.string.load_with_solar)
        } else if (consumptionLabel) {
            context?.getString(R.string.load_only)
        } else {
            ""
        }
    }

    fun getMeteringStatus(): Status? {
        return try {
            // Hyphens become underscores before the lookup, so check-wiring maps to CHECK_WIRING;
            // valueOf throws on an unknown name, and the catch turns that into NOT_METERING.
            return meteringStatusValue?.replace("-", "_")?.uppercase(Locale.ROOT)?.let { Status.valueOf(it) }
        } catch (e: Exception) {
            Status.NOT_METERING
        }
    }

    enum class Status(@StringRes private val mText: Int) {
        NORMAL(R.string.normal),
        NOT_METERING(R.string.not_metering),
        CHECK_WIRING(R.string.check_wiring);

        @ColorRes
        fun getColor(): Int {
            // NORMAL is green and every other status is red; getColor(context) resolves this
            // resource to a color value.
            return if (this == NORMAL) R.color.green else R.color.red
        }

        fun getText(context: Context): String {
            return context.getString(mText)
        }

        @ColorInt
        fun getColor(context: Context): Int {
            return ContextCompat.getColor(context, getColor())
        }
    }

    fun getPhaseString(phaseCount: Int?): String {
        return when (phaseCount) {
            1 -> "L1(A)"
            2 -> "L1(A) + L2(B)"
            3 -> "L1(A) + L2(B) + L3(C)"
            else -> "-"
        }
    }

    /**
     * Takes a zero-based phase index, unlike getPhaseString, which takes a count.
     */
    fun getPhaseStringForEachPhase(phaseCount: Int?): String {
        return when (phaseCount) {
            0 -> "L1 (A)"
            1 -> "L2 (B)"
            2 -> "L3 (C)"
            else -> "-"
        }
    }

    /** The screens read the count as a property, the utilities by getPhaseCount(). */
    enum class PhaseMode(@get:JvmName("phaseCountValue") val phaseCount: Int) {
        SINGLE(1),
        SPLIT(2),
        THREE(3);

        fun getPhaseCount(): Int {
            return phaseCount
        }
    }

    /** Property forms of getMeteringStatus() and getPhaseMode(), which the screens read. */
    val meteringStatus: Status?
        @JvmName("meteringStatusEnum") get() = getMeteringStatus()

    /**
     * Renamed like meteringStatus above, because getPhaseMode would clash with the function below.
     */
    val phaseMode: PhaseMode?
        @JvmName("phaseModeEnum") get() = getPhaseMode()

    fun getPhaseMode(): PhaseMode? {
        // Logs on every call, including each read of the phaseMode property; split parses to SPLIT
        // and an unknown name parses to SINGLE.
        Timber.i("Phase mode of $measurementType is $phaseModeValue")
        return try {
            phaseModeValue?.uppercase(Locale.ROOT)?.let { PhaseMode.valueOf(it) }
        } catch (e: Exception) {
            PhaseMode.SINGLE
        }
    }
}
