/*
 * Wraps a BaseTariff for a request; the copy method rebuilds Tariff and DtSchedule values through
 * JSON as their concrete class, giving the copy its own tariff object.
 */
package com.dalvaza.installer.model.data.api

import com.dalvaza.installer.core.data.tariffandstorage.BaseTariff
import com.dalvaza.installer.core.data.tariffandstorage.DtSchedule
import com.dalvaza.installer.core.data.tariffandstorage.Tariff
import com.google.gson.Gson

data class TariffRequest(
    internal var tariff: BaseTariff
) {
    // Round-trips known tariff types through Gson to get an independent copy
    fun deepCopy(): TariffRequest{
        if(tariff is Tariff)
            return TariffRequest(Gson().fromJson(Gson().toJson(tariff, Tariff::class.java), Tariff::class.java))
        if(tariff is DtSchedule)
            return TariffRequest(Gson().fromJson(Gson().toJson(tariff, DtSchedule::class.java), DtSchedule::class.java))
        // Any other subtype is shared, not copied, so both requests point at the same tariff.
        return TariffRequest(tariff)
    }
}
