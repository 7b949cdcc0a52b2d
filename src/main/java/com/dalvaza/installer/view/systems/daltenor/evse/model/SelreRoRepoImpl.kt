/*
 * Keeps an in-memory cache of EV charger records (SelreRo) in step with a local store and a remote
 * source, and builds display lists and a provisioning summary from that cache. Server reads write
 * to both the local store and the cache on success. On failure, the cache is reloaded from the
 * local store instead. The list, summary and scanned-charger methods read only the cache, so their
 * output reflects whichever load last filled it.
 */
package com.dalvaza.installer.view.systems.daltenor.evse.model

import android.content.Context
import com.dalvaza.installer.R
import com.dalvaza.installer.di.RepoModule
import com.dalvaza.installer.model.data.DeviceInfo
import com.dalvaza.installer.model.data.DeviceStatus
import com.dalvaza.installer.model.data.DeviceType
import com.dalvaza.installer.model.data.Resource
import com.dalvaza.installer.model.data.State
import com.dalvaza.installer.view.systems.daltenor.evse.data.SelreRo
import com.dalvaza.installer.view.systems.daltenor.evse.data.SelreRoIxroLiaState
import com.dalvaza.installer.view.systems.daltenor.evse.data.SelreRoPreCommissioningState
import dagger.hilt.android.EntryPointAccessors
import timber.log.Timber

class SelreRoRepoImpl(
    private val context: Context,
    private val localDataSource: SelreRoLocalDataSource,
    private val remoteDataSource: SelreRoRemoteDataSource,
    private val cacheHelper: SelreRoCacheHelper
) : SelreRoRepo {

    override fun clearCache() {
        Timber.i("#IQSelreRo: Clearing cache")
        cacheHelper.clear()
    }

    /**
     * Builds unpaired placeholder chargers with an unknown state, numbered startIndex through
     * endIndex inclusive; for example (3, 5) yields three entries named 3, 4 and 5, while
     * startIndex greater than endIndex yields an empty list.
     */
    private fun getNewEvChargers(startIndex: Int, endIndex: Int): List<SelreRo> {
        val evChargers = ArrayList<SelreRo>()
        for (index in startIndex.rangeTo(endIndex)) {
            val selreRo = SelreRo(
                name = "${context.getString(R.string.iq_ev_charger)} $index",
                ixroLiaState = SelreRoIxroLiaState.UNKNOWN,
                preCommissioningState = SelreRoPreCommissioningState.NOT_PAIRED
            )
            evChargers.add(selreRo)
        }
        return evChargers
    }

    /**
     * Collapses the chargers into a single DeviceInfo whose status is complete only when every
     * entry, placeholders included, is paired; for example two paired cached chargers with
     * expectedCount 4 gives "2/4" and INCOMPLETE.
     */
    override fun getSelreRoDeviceInfoList(expectedCount: Int): List<DeviceInfo> {
        val evChargers = getEvChargersIncludingExpected(expectedCount)
        if (evChargers.isEmpty()) {
            return emptyList()
        }
        val totalSelreRoCount = evChargers.size
        val pairedSelreRoCount =
            evChargers.count { it.preCommissioningState == SelreRoPreCommissioningState.PAIRED }

        return mutableListOf(
            DeviceInfo(DeviceType.IQ_EV_CHARGER, context.getString(R.string.iq_ev_charger), listOf(
                DeviceStatus(
                    if (pairedSelreRoCount == totalSelreRoCount) State.COMPLETE else State.INCOMPLETE,
                    context.getString(R.string.provisioned_), "$pairedSelreRoCount/$totalSelreRoCount"
                )
            ))
        )
    }

    /**
     * toMutableList copies only the list, so the renaming below changes the cached objects
     * themselves; names follow list position, so they shift when an earlier entry is removed.
     */
    override fun getEvChargersIncludingExpected(expectedCount: Int): List<SelreRo> {
        val evChargers = cacheHelper.getAll()?.toMutableList() ?: mutableListOf()
        var index = 1
        evChargers.forEach {
            it.name = "${context.getString(R.string.iq_ev_charger)} $index"
            index++
        }
        // Pads up to expectedCount with placeholders continuing the numbering; for example 2
        // cached and expectedCount 5 leaves index at 3, so entries 3 to 5 are added. A cache
        // larger than expectedCount is not trimmed.
        if (evChargers.size < expectedCount) {
            Timber.i("#IQSelreRo: Adding ${expectedCount - evChargers.size} EV Chargers to be paired")
            val remainingEvChargers = getNewEvChargers(index, expectedCount)
            evChargers.addAll(remainingEvChargers)
        }
        return evChargers
    }

    /**
     * The remote result is returned unchanged on both paths; the local fallback only refills the
     * cache, and its returned list is discarded.
     */
    override suspend fun getAndSaveEvChargersFromServer(systemId: Long): Resource<List<SelreRo>> {
        val result = remoteDataSource.getSelreRoList(systemId)
        if (result is Resource.Success && result.data != null) {
            val evChargers = result.data
            localDataSource.save(systemId, evChargers)
            cacheHelper.save(evChargers)
            Timber.i("#IQSelreRo: getEvChargersFromServer success. Updating cache with count - ${evChargers.size}")
        } else {
            Timber.i("#IQSelreRo: getEvChargersFromServer failed. Updating cache from DB")
            getLocalEvChargers(systemId)
        }
        return result
    }

    override fun getScannedEvChargers(): List<SelreRo> {
        val evChargers = cacheHelper.getAll()?.toMutableList() ?: mutableListOf()
        val scannedEvChargers =
            evChargers.filter { it.preCommissioningState != SelreRoPreCommissioningState.NOT_PAIRED }
        Timber.i("#IQSelreRo: getScannedEvChargers count - ${scannedEvChargers.size}")
        return scannedEvChargers
    }

    override suspend fun getSelreRoDetail(
        systemId: Long,
        serialNo: Long
    ): Resource<SelreRo> {
        val result = remoteDataSource.getSelreRoDetail(systemId, serialNo)
        if (result is Resource.Success && result.data != null) {
            val selreRo = result.data
            // A retired charger is dropped from the whole list by serial number and the shortened
            // list rewrites both stores, rather than being saved as a detail.
            if (selreRo.ixroLiaState != SelreRoIxroLiaState.RETIRED) {
                localDataSource.saveDetail(systemId, selreRo)
                cacheHelper.update(selreRo)
            } else {
                Timber.i("#IQSelreRo: getSelreRoDetail - removing retired ev charger")
                // Falls back to the local store only when the cache returns null.
                val evChargers = cacheHelper.getAll() ?: localDataSource.get(systemId)
                val evChargersList = evChargers.toMutableList()
                evChargersList.removeAll { it.serialNo == selreRo.serialNo }
                localDataSource.save(systemId, evChargersList)
                cacheHelper.save(evChargersList)
            }
        }
        return result
    }

    override suspend fun getLocalEvChargers(systemId: Long): List<SelreRo> {
        val evChargers = localDataSource.get(systemId)
        cacheHelper.save(evChargers)
        return evChargers
    }

    companion object {
        /**
         * Resolves the repository through the Hilt entry point on the application context instead
         * of constructing a new instance.
         */
        fun getInstance(context: Context):
                SelreRoRepo {
            return EntryPointAccessors.fromApplication(
                context.applicationContext,
                RepoModule.SelreRoRepoEntryPoint::class.java
            ).selreRoRepo
        }
    }

}
