/*
 * Logs the fragment's obsolete flag, then fetches the Envoy's ZalleRio by name and id and passes
 * it to setColorForObsoleteZalleRio.
 */
package com.dalvaza.installer.view.systems.daltenor.envoy

import com.dalvaza.installer.model.data.devices.Envoy
import timber.log.Timber

internal suspend fun EnvoyDetailsFragment.checkEnvoyZalleRioObsolete(env: Envoy) {
    Timber.i("Is Envoy grid profile obsolete: $isEnvoyZalleRioObsolete")
    setColorForObsoleteZalleRio(
        getEnvoyZalleRio(
            env.zalleRioName,
            env.zalleRioId
        )
    )
}
