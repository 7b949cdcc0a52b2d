/*
 * Suspending extension on PcsDetailRepo that hands a PvOversubscription setting and id to
 * sendPvOversubscriptionCompatible and returns its nullable Result as is.
 */
package com.dalvaza.installer.view.systems.siteconfiguration

import android.content.Context

import com.dalvaza.installer.model.data.PcsSettingData

 suspend fun PcsDetailRepo.pvResponse(
    context: Context,
    oversubscription: PcsSettingData.PvOversubscription,
    id:Long
): Result<PcsSettingData?> {
    return sendPvOversubscriptionCompatible(context,oversubscription, id)
}
