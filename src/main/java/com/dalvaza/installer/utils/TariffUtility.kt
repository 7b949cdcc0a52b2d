package com.dalvaza.installer.utils

import android.content.Context
import android.widget.ArrayAdapter
import android.widget.Spinner
import com.dalvaza.installer.R
import com.dalvaza.installer.core.data.constants.Constants as CoreConstants
import com.dalvaza.installer.core.data.tariffandstorage.Day
import com.dalvaza.installer.core.data.tariffandstorage.SingleRate
import com.dalvaza.installer.core.data.tariffandstorage.Tariff
import com.dalvaza.installer.model.data.EnSystem
import com.google.gson.Gson
import java.util.Locale

object TariffUtility {

    /**
     * Purpose:Tariff is Predefined tariff model given by backend engineers.
     * When no tariff is set on an Ensemble system or a system with batteries,
     * a default tariff object with a single rate of 0.0,0.0 is returned instead.
     */

    fun getTariff(context: Context, selectedSystem: EnSystem?): Tariff? {
        // Returns null only for a null system; a system whose own tariff fails isSet may still
        // return that tariff, and it may be null.
        var tariff: Tariff? = null
        if (selectedSystem == null) {
            return null
        }
        // A tariff that passes isSet is returned as it is, whatever kind of system holds it.
        if (isSet(selectedSystem.tariff)) {
            tariff = selectedSystem.tariff
        } else {
            // A system that is neither Ensemble nor has batteries (a null list counts as zero)
            // keeps its unset tariff.
            if (!selectedSystem.isEnsembleSystem(context) && (selectedSystem.batteries?.size ?: 0) <= 0) {
                tariff = selectedSystem.tariff
            } else {
                // Ensemble or battery systems get a zero single rate, so callers receive a
                // Tariff object rather than an unset one.
                val singleRate = SingleRate(0F, 0F)
                tariff = Tariff(singleRate = singleRate)
            }
        }
        return tariff
    }

    /**
     * Function to determine whether particular tariff model data is there.
     */
    fun isSet(tariff: Tariff?): Boolean {
        // A null tariff, null currency or empty currency code makes this false, whatever rate
        // data is present.
        val hasSetCurrency =
            !tariff?.currency?.code.isNullOrEmpty()
        return hasSetCurrency && (isTimeOfUse(tariff)
            .or(isSimpleSingleRate(tariff) || isSeasonal(tariff) || isWeek(tariff)
            ))
    }


    fun isSimpleSingleRate(tariff: Tariff?): Boolean {
        if (tariff == null) return false
        // The elvis binds before the comparison, so a null rate counts as 0 and fails. Seasons
        // must be non-null and empty.
        val hasPositiveMainRate =
            true == tariff.seasons?.isEmpty() && tariff.singleRate != null && tariff.singleRate?.rate ?: 0F > 0
        if (hasPositiveMainRate) return true
        // From here on, seasons is null or empty, so the loop below does nothing.
        if (!tariff.seasons.isNullOrEmpty()) return false
        // True when seasons is null and false when it is an empty list.
        var hasSingleDayWithSinglePeriod = true != tariff.seasons?.isEmpty()
        tariff.seasons?.forEach { season ->
            season.days?.let { days ->
                for (day in days) {
                    if ((day.periods?.size ?: 0) > 1) {
                        hasSingleDayWithSinglePeriod = false
                        break
                    }
                }
            }
        }
        return hasSingleDayWithSinglePeriod
    }

    /**
     * Returns true if the Tariff object has data
     * types that indicate a time of use type of tariff
     */
    fun isTimeOfUse(tariff: Tariff?): Boolean {
        // Only the first season and its first day are inspected. For example, two periods on
        // that day make this true.
        return (tariff?.seasons?.isNotEmpty() == true).let { hasSeasons ->
            val firstSeasonHasDays =
                tariff?.seasons?.get(0)?.days?.isNotEmpty() == true
            if (hasSeasons && firstSeasonHasDays) {
                // only check the first day
                val firstDayHasMultiplePeriods =
                    (tariff?.seasons?.get(0)?.days?.get(0)?.periods?.size ?: 0) > 1
                firstDayHasMultiplePeriods
            } else {
                false
            }
        }
    }

    /**
     * Returns true if the Tariff object has data types
     * that indicate a seasonal type of tariff
     */
    private fun isSeasonal(tariff: Tariff?): Boolean =
        tariff?.seasons?.isNotEmpty() == true && (tariff?.seasons?.size ?: 0) > 1

    /**
     * Returns true if the Tariff object has data
     * types that indicate a week based tariff
     */
    private fun isWeek(tariff: Tariff?): Boolean =
        tariff?.seasons?.isNotEmpty() == true && (tariff?.seasons?.get(0)?.days?.size ?: 0) == 2


    /**
     * A null or unknown mode, and a null context, fall to the else branch. With a null context
     * the result is null.
     */
    fun getStorageModeDisplayMessage(mode: String?, context: Context?): String? = when (mode) {
        "economy", "cost_savings" ->
            context?.getString(R.string.savings_mode)
        "backup", "backup_only" ->
            context?.getString(R.string.full_backup)
        //Self consumption is the default case
        else ->
            context?.getString(R.string.self_consumption)
    }

        /**
     * The buy back (sell) side of a tariff: the same tariff read through its sell seasons, the
     * single rate's sell price standing for a simple buy back rate. Null when there is no
     * tariff, or it holds neither sell seasons nor a sell price.
     */
    fun getBuyBackTariff(tariff: Tariff?): Tariff? {
        tariff ?: return null
        val hasSellSeasons = !tariff.seasonsSell.isNullOrEmpty()
        val hasSellRate = tariff.singleRate?.sell != null
        if (!hasSellSeasons && !hasSellRate) return null
        return tariff.copy(seasons = tariff.seasonsSell ?: arrayListOf())
    }

    /** A buy back rate that is one sell price with no sell seasons. */
    fun isSimpleBuyBackRate(tariff: Tariff?): Boolean {
        if (tariff == null) return false
        return tariff.seasonsSell.isNullOrEmpty() && (tariff.singleRate?.sell ?: 0F) > 0
    }

    /** True when some day of some season is split into more than one period (time of use). */
    fun hasMultiplePeriods(tariff: Tariff?): Boolean =
        tariff?.seasons?.any { season -> season.days?.any { (it.periods?.size ?: 0) > 1 } == true } == true

    /** True when the tariff has more than one season. */
    fun differsBySeason(tariff: Tariff?): Boolean = (tariff?.seasons?.size ?: 0) > 1

    /** True when the tariff has one season whose weekdays and weekend are priced apart. */
    fun differsByWeek(tariff: Tariff?): Boolean =
        tariff?.seasons?.size == 1 && (tariff.seasons?.get(0)?.days?.size ?: 0) == 2

    /** True when the tariff has several seasons and one of them prices weekdays and weekend apart. */
    fun differsByWeekAndSeason(tariff: Tariff?): Boolean =
        differsBySeason(tariff) && tariff?.seasons?.any { (it.days?.size ?: 0) == 2 } == true

    /**
     * Fills the spinner with the hours of the day, its position being the hour: 00:00 to 23:00
     * for a start ([isStart]), 00:00 to 24:00 for an end, so a period can run to midnight.
     */
    fun initTimeSpinner(context: Context?, spinner: Spinner?, isStart: Boolean) {
        context ?: return
        val lastHour = if (isStart) 23 else 24
        val hours = (0..lastHour).map { String.format(Locale.getDefault(), "%02d:00", it) }
        spinner?.adapter = ArrayAdapter(context, android.R.layout.simple_spinner_dropdown_item, hours)
    }

    /**
     * The day as JSON for the edit screen, marked as weekend or weekdays when the weekend is
     * priced apart ([separateWeekend]), else as all days.
     */
    fun serializeSeason(day: Day, weekend: Boolean, separateWeekend: Boolean): String {
        val kind = when {
            !separateWeekend -> CoreConstants.EnumDay.ALL_DAYS
            weekend -> CoreConstants.EnumDay.WEEKEND
            else -> CoreConstants.EnumDay.WEEKDAYS
        }
        return Gson().toJson(day.copy().apply { setDay(kind) })
    }
}
