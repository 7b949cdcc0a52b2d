/*
 * Turns the callback-based fetchCellularInfo into a suspend call: CellularInfoListener resumes it
 * with whether a cellular section was reported.
 */
package com.dalvaza.installer.view.systems

import android.content.Context
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Callers read isLessThanMinCellModemStrength after this returns; the listener only ever sets it
 * to true and never clears it.
 */
internal suspend fun SelroBexBaseRepo.isCellularConnected(
    context: Context,
    isLessThanMinCellModemStrength: Ref.BooleanRef,
): Boolean = suspendCancellableCoroutine { continuation ->
    fetchCellularInfo(
        context,
        CellularInfoListener(
            context,
            isLessThanMinCellModemStrength,
            continuation,
        ),
    )
}
