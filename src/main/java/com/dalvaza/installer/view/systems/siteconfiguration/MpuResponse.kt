/*
 * Suspending extension on PcsDetailRepo that passes the main-panel avoidance data and id to
 * sendMPUAvoidanceCompatible and returns its Result unchanged.
 */
package com.dalvaza.installer.view.systems.siteconfiguration

import android.content.Context

import com.dalvaza.installer.core.data.MainPanelAvoidanceData
import com.dalvaza.installer.model.data.PcsSettingData

suspend fun PcsDetailRepo.mpuResponse(
    context: Context,
    mpuData: MainPanelAvoidanceData,
    id:Long
): Result<PcsSettingData> {
    return sendMPUAvoidanceCompatible(context,mpuData, id)
}
