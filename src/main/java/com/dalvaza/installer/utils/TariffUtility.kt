package com.dalvaza.installer.utils

import android.content.Context
import com.dalvaza.installer.R
import com.dalvaza.installer.core.data.tariffandstorage.SingleRate
import com.dalvaza.installer.core.data.tariffandstorage.Tariff
import com.dalvaza.installer.model.data.EnSystem

class TariffUtility {

    companion object {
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

    }

}
