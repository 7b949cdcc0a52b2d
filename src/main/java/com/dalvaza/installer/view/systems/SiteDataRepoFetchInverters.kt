/*
 * Starts paged inverter requests for the active and retired lists as async jobs on the given
 * scope, then awaits each job in order and folds the results into the two shared boolean refs.
 * Page counts come from the larger of the two counts, divided by the page size and rounded up. If
 * every active page succeeded, the site's current inverter list is kept; otherwise the passed
 * activePvs replaces it. The listener then gets true with the chosen list.
 */
package com.dalvaza.installer.view.systems

import android.content.Context

import com.dalvaza.installer.model.data.devices.Inverter
import com.dalvaza.installer.utils.extensions.toJson
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import com.dalvaza.installer.utils.service.SiteDataManager

import kotlin.math.ceil
import kotlin.math.max

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async

import timber.log.Timber

internal suspend fun SiteDataRepo.fetchInverters(
    scope: CoroutineScope,
    activePvsCount: Int,
    siteActivePvs: Int,
    perPageSize: Int,
    activeApiCallList: ArrayList<Deferred<Boolean>>,
    retiredPvsCount: Int,
    siteRetiredPvs: Int,
    retiredApiCallList: ArrayList<Deferred<Boolean>>,
    areAllActiveApisComplete: Ref.BooleanRef,
    areAllRetiredApisComplete: Ref.BooleanRef,
    activePvs: List<Inverter>?,
    callCompleteListener: CallCompleteListener<List<Inverter>>?,
    context: Context,
    systemId: Long,
) {

    // Example: counts 45 and 30 with a page size of 20 give max 45, then 45 / 20 = 2.25, rounded
    // up to 3 calls, for pages 1 to 3.
    val activeApiCalls: Int = ceil(max(activePvsCount, siteActivePvs).toDouble() / perPageSize.toDouble()).toInt()
    for (i in 0 until activeApiCalls) {
        val each: Deferred<Boolean> = scope.async {
            fetchActiveInvertersPage(context, systemId, i, perPageSize)
        }
        activeApiCallList.add(each)
    }

    val retiredApiCalls: Int = ceil(max(retiredPvsCount, siteRetiredPvs).toDouble() / perPageSize.toDouble()).toInt()
    for (i in 0 until retiredApiCalls) {
        val each: Deferred<Boolean> = scope.async {
            fetchRetiredInvertersPage(this, context, systemId, i, perPageSize)
        }
        retiredApiCallList.add(each)
    }

    for (x in activeApiCallList) {
        // The refs must start true for success to be reported. Because && short-circuits, once one
        // page fails, later jobs are not awaited here, though they keep running in the scope.
        areAllActiveApisComplete.element = areAllActiveApisComplete.element && x.await()
    }

    for (x in retiredApiCallList) {
        areAllRetiredApisComplete.element = areAllRetiredApisComplete.element && x.await()
    }

    val finalPvs: List<Inverter>? = if (areAllActiveApisComplete.element) {
        SiteDataManager.getInstance().site?.inverters
    } else {
        activePvs
    }
    SiteDataManager.getInstance().site?.inverters = finalPvs

    Timber.i("areAllActiveApisComplete: ${areAllActiveApisComplete.element}")
    Timber.i("areAllRetiredApisComplete: ${areAllRetiredApisComplete.element}")
    Timber.i("finalPvs: ${finalPvs.toJson()}")

    // Status is always true, even when some pages failed.
    callCompleteListener?.onComplete(true, finalPvs)
}
