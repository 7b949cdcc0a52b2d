/*
 * Logs and sends a commissioning request through the Envoy API client.
 */
package com.dalvaza.installer.view.systems.provision

import android.content.Context
import com.dalvaza.installer.model.remote.EnvoyApiClientHelper
import timber.log.Timber

internal suspend fun sendCommissionRequestIfRequired(context: Context) {
    Timber.i("sending commissioning request")
    // If getClient returns null, the request is skipped without any error.
    EnvoyApiClientHelper.getClient(context)?.sendCommissionRequest()
}
