/*
 * Fills in missing part numbers on the fetched system's encharge and solroVo devices by matching
 * serial numbers against the site held by SiteDataManager. It then refreshes that site with the
 * system and saves it through saveEnsembleDeviceToDb. The lookups read the site before refreshSite
 * is called.
 */
package com.dalvaza.installer.view.systems

import android.content.Context

import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import com.dalvaza.installer.utils.service.SiteDataManager

import timber.log.Timber

internal suspend fun SiteDataRepo.systemFetchedUpdater(enSystem: EnSystem?, callCompleteListener: CallCompleteListener<EnSystem>?, context: Context) {
    enSystem?.updateDeviceCountsWithMultiEnvoyCounts()

    enSystem?.encharges?.forEach {
        Timber.i("fetchSystemFromDatabase Encharges before : ${it.serialNumber} / ${it.partNumber}")
        val dbEnsemble = SiteDataManager.getInstance().site?.encharges?.find { eachE ->
            eachE.serialNumber == it.serialNumber
        }
        Timber.i("fetchSystemFromDatabase Encharges after : ${it.serialNumber} / ${dbEnsemble?.partNumber}")
        // Only null or empty part numbers are overwritten. With no device of the same serial, the
        // field becomes an empty string.
        if (it.partNumber.isNullOrEmpty()) {
            it.partNumber = dbEnsemble?.partNumber ?: ""
        }
    }

    enSystem?.solroVo?.forEach {
        Timber.i("fetchSystemFromDatabase Solrovo before : ${it.serialNumber} / ${it.partNumber}")
        val dbSolrovo = SiteDataManager.getInstance().site?.solroVo?.find { eachE ->
            eachE.serialNumber == it.serialNumber
        }
        Timber.i("fetchSystemFromDatabase Solrovo after : ${it.serialNumber} / ${dbSolrovo?.partNumber}")
        if (it.partNumber.isNullOrEmpty()) {
            it.partNumber = dbSolrovo?.partNumber ?: ""
        }
    }

    // A null system skips the refresh and the save, yet the listener still reports true with null.
    enSystem?.let { em ->
        SiteDataManager.getInstance().refreshSite(em)
        saveEnsembleDeviceToDb(context, em)
    }
    callCompleteListener?.onComplete(true, enSystem)
}
