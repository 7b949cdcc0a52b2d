/*
 * Contract for reading a tariff from an Envoy and writing one to it, with results returned through
 * an ApiCallback of TariffRequest.
 */
package com.dalvaza.installer.model.remote

import android.content.Context
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.api.TariffRequest

interface EnvoyTariffApiCallAdapter {
    fun getTariffFromEnvoy(
        context: Context,
        system: EnSystem?,
        apiCallback: ApiCallback<TariffRequest>
    )

    /**
     * The system argument is nullable and is passed on so the implementation can choose which
     * Envoy API to use.
     */
    fun sendTariffToEnvoy(
        context: Context,
        system: EnSystem?,
        tariffRequest: TariffRequest,
        apiCallback: ApiCallback<TariffRequest>
    )
}
