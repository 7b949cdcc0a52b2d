/*
 * Sets the loading state with a localized fetching ensemble data message.
 */
package com.dalvaza.installer.view.systems.livestatus

import android.content.Context
import com.dalvaza.installer.R

internal fun LiveStatusRepo.showFetchingEnsembleData(context: Context) {
  setLoading(context.getString(R.string.fetching_ensemble_data))
}
