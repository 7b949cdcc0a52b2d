/*
 * Publishes an in-progress ensemble status precondition with a fetching message, unless the call
 * is an automatic retry.
 */
package com.dalvaza.installer.view.systems.livestatus

import android.content.Context
import com.dalvaza.installer.R
import com.dalvaza.installer.utils.livestatus.PreConditionResponse
import com.dalvaza.installer.utils.livestatus.PreConditionState
import com.dalvaza.installer.utils.livestatus.PreConditionType

internal fun LiveStatusRepo.setEnsemblePairingInProgress(isAutoRetry: Boolean, context: Context) {
  // On auto-retry, preConditionData keeps its current value, so observers see no new in-progress
  // state; otherwise isEnsembleStatusRetry is set to false.
  if (!isAutoRetry) {
    preConditionData.value = PreConditionResponse(
      type = PreConditionType.ENSEMBLE_STATUS,
      state = PreConditionState.IN_PROGRESS,
      responseMsg = context.getString(R.string.fetching_ensemble_devices_status),
      isEnsembleStatusRetry = false
    )
  }
}
