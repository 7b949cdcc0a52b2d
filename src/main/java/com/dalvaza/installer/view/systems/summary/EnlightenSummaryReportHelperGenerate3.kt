/*
 * Fetches a system's EV chargers from the server and stores them in a shared Ref, then flags
 * whether the site is SelreRo-only; callers read both results from the Refs after invoke returns.
 */
package com.dalvaza.installer.view.systems.summary

import android.content.Context

import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.view.systems.daltenor.evse.data.SelreRo
import com.dalvaza.installer.view.systems.daltenor.evse.model.SelreRoRepoImpl
import com.dalvaza.installer.view.systems.daltenor.evse.util.SelreRoUtils

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.CoroutineScope

internal class EnlightenSummaryReportHelperGenerate3(
    private val evChargersList: Ref.ObjectRef<List<SelreRo>>,
    private val context: Context,
    private val system: EnSystem?,
    private val selreRoOnlySite: Ref.BooleanRef
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        SelreRoRepoImpl.getInstance(context)
            .getAndSaveEvChargersFromServer(system?.systemId ?: 0).apply {
                // Null data becomes an empty list, so the later check never receives null.
                evChargersList.element = (data ?: listOf())
            }
        // This must follow the list assignment because it reads evChargersList.element.
        selreRoOnlySite.element =
            SelreRoUtils.isSelreRoOnlySite(evChargersList.element, system)
    }
}
