/*
 * Marks the repository's current system as switched to self-consumption for a tariff change and
 * saves it locally. Does nothing when no system is held.
 */
package com.dalvaza.installer.view.systems.livestatus

import android.content.Context

import com.dalvaza.installer.R
import com.dalvaza.installer.core.data.tariffandstorage.DtSchedule
import com.dalvaza.installer.model.data.api.TariffRequest
import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.utils.service.SiteDataManager

fun updateBackupForTariff(repo: LiveStatusRepo, tariffRequest: TariffRequest?, context: Context) {
        if (repo.systemData.value == null) return

        repo.systemData.value?.apply {
            isDCSwitchOffPopUpShownBeforeOffGrid = SiteDataManager.getInstance().site?.isDCSwitchOffPopUpShownBeforeOffGrid ?: false
            // True only for a DtSchedule tariff; a null request or any other tariff gives false.
            revertBatteryConfig = tariffRequest?.tariff is DtSchedule
            storageMode.name = context.getString(R.string.self_Consumption_mode)
            updatedOffline = true
            DatabaseHelper.getInstance(context)?.systemDao()?.updateSystem(listOf(this))
        }
    }
