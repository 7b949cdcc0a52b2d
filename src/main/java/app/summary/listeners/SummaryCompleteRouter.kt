/*
 * Sends the completion of one of fifteen EnvoySummaryRepo fetches to the matching static handler,
 * chosen by kind. Every handler gets the instance's BooleanRef and repo plus the raw success flag
 * and body, so routers built with the same BooleanRef let their handlers see each other's writes
 * to it.
 */
package app.summary.listeners

import com.dalvaza.installer.model.data.envoy.EnvoyVersionResponse
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import com.dalvaza.installer.view.systems.summary.EnvoySummaryRepo
import kotlin.jvm.internal.Ref

/**
 * Shared CallCompleteListener for EnvoySummaryRepo that forwards the completion to the
 * handler selected by [kind].
 */
class SummaryCompleteRouter(
    val flag: Ref.BooleanRef,
    val repo: EnvoySummaryRepo,
    val kind: Int,
) : CallCompleteListener<Any?> {

    override fun onComplete(rawSuccess: Boolean?, body: Any?) {
        // Kinds 0 to 13 have constants; 14 or any other value, including a negative one, selects
        // the generator handler.
        when (kind) {
            K_ZIGBEE -> EnvoySummaryRepo.onZigbeeStatusFetched(flag, repo, rawSuccess, body)
            K_ESUB -> EnvoySummaryRepo.onEsubStatusFetched(flag, repo, rawSuccess, body)
            // Only this branch casts the body, to a nullable EnvoyVersionResponse, so a null body
            // passes but a body of another type throws.
            K_PCS_VERSION -> EnvoySummaryRepo.onPcsVersionFetched(flag, repo, rawSuccess, body as EnvoyVersionResponse?)
            K_BATTERY_MODE -> EnvoySummaryRepo.onBatteryModeDataFetched(flag, repo, rawSuccess, body)
            K_ENSEMBLE -> EnvoySummaryRepo.onEnsembleDataFetched(flag, repo, rawSuccess, body)
            K_NON_ENSEMBLE -> EnvoySummaryRepo.onNonEnsembleInventoryFetched(flag, repo, rawSuccess, body)
            K_METERS_READINGS -> EnvoySummaryRepo.onMetersReadingsFetched(flag, repo, rawSuccess, body)
            K_METERS -> EnvoySummaryRepo.onMetersFetched(flag, repo, rawSuccess, body)
            K_AGF -> EnvoySummaryRepo.onAgfDataFetched(flag, repo, rawSuccess, body)
            K_HOME -> EnvoySummaryRepo.onHomeDataFetched(flag, repo, rawSuccess, body)
            K_ASSOCIATED -> EnvoySummaryRepo.onAssociatedEnvoyDataFetched(flag, repo, rawSuccess, body)
            K_PEL_SETTINGS -> EnvoySummaryRepo.onPelSettingsFetched(flag, repo, rawSuccess, body)
            K_PCS_SETTINGS -> EnvoySummaryRepo.onPcsSettingsFetched(flag, repo, rawSuccess, body)
            K_AGGREGATE -> EnvoySummaryRepo.onAggregatePelDataFetched(flag, repo, rawSuccess, body)
            else -> EnvoySummaryRepo.onGeneratorDataFetched(flag, repo, rawSuccess, body)
        }
    }

    /**
     * The codes run from 0 to 13 with one when branch each; a new kind needs both a constant and a
     * branch above the else, or it is routed to the generator handler.
     */
    companion object {
        const val K_ZIGBEE = 0
        const val K_ESUB = 1
        const val K_PCS_VERSION = 2
        const val K_BATTERY_MODE = 3
        const val K_ENSEMBLE = 4
        const val K_NON_ENSEMBLE = 5
        const val K_METERS_READINGS = 6
        const val K_METERS = 7
        const val K_AGF = 8
        const val K_HOME = 9
        const val K_ASSOCIATED = 10
        const val K_PEL_SETTINGS = 11
        const val K_PCS_SETTINGS = 12
        const val K_AGGREGATE = 13
    }
}
