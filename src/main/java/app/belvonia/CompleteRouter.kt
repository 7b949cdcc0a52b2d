/*
 * Forwards one network-call completion to one of seven static handlers, chosen by the integer kind
 * given at construction. The three untyped slots owner, payload and extra mean different things
 * for each kind, and onComplete casts them to the types that kind's handler expects. The raw
 * success flag and body are passed through unchanged.
 */
package app.belvonia

import android.content.Context
import androidx.concurrent.futures.CallbackToFutureAdapter
import com.dalvaza.installer.core.data.envoy.EnvoyProductionResponse
import com.dalvaza.installer.hems.data.repo.HemsRepository
import com.dalvaza.installer.model.data.AgfProfilesResponse
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.GridProfilesResponse
import com.dalvaza.installer.model.data.Profile
import com.dalvaza.installer.utils.EssUpdateWorkManager
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import com.dalvaza.installer.view.settings.SettingsRepo
import com.dalvaza.installer.view.systems.SelroBexBaseRepo
import com.dalvaza.installer.view.systems.EnvoyZalleRioHelper
import com.dalvaza.installer.view.systems.daltenor.envoy.EnvoyDetailRepo
import com.dalvaza.installer.view.systems.meter.MeterSelectionRepo
import com.dalvaza.installer.view.systems.summary.EnvoySummaryRepo
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Ref

/**
 * Shared CallCompleteListener that forwards the completion to the handler selected by [kind].
 */
class CompleteRouter(
    val owner: Any?,
    val payload: Any?,
    val kind: Int,
    val extra: Any?,
) : CallCompleteListener {

    /**
     * Stores zalleRio in owner and context in payload, the reverse of the parameter order, because
     * the K_GRID_PROFILE branch reads owner as the ZalleRio and payload as the Context.
     */
    constructor(
        context: Context?,
        zalleRio: GridProfilesResponse.ZalleRio?,
        onDone: Function0<*>?,
    ) : this(zalleRio, context, K_GRID_PROFILE, onDone)

    /**
     * Puts the listener in owner, context in payload and repo in extra, to match the casts in the
     * K_METER_DATA branch.
     */
    constructor(
        listener: SelroBexBaseRepo.StatusListener?,
        repo: MeterSelectionRepo?,
        context: Context?,
    ) : this(listener, context, K_METER_DATA, repo)

    /**
     * No slot cast is checked first, so a slot of the wrong type for the kind, or null cast to a
     * non-null type, throws before the handler runs; body is only cast to nullable types or passed
     * uncast, so a null body always reaches the handler.
     */
    @Suppress("UNCHECKED_CAST")
    override fun onComplete(rawSuccess: Boolean?, body: Any?) {
        // Any kind outside 0 to 5 goes to the inverter handler, which needs an EnvoySummaryRepo
        // owner, a CallCompleteListener payload and a non-null Boolean extra.
        when (kind) {
            K_HEMS -> HemsRepository.onEnSystemFetched(
                owner as HemsRepository,
                payload as Context,
                extra as Function0<Unit>,
                rawSuccess,
                body as EnSystem?,
            )

            K_ESS_UPDATE -> EssUpdateWorkManager.EssUpdateAllWorker.onEssUpdateComplete(
                owner as EssUpdateWorkManager.EssUpdateAllWorker,
                payload as ArrayList<*>,
                extra as CallbackToFutureAdapter.Completer<*>,
                rawSuccess,
                body,
            )

            K_SETTINGS -> SettingsRepo.onProfileFetched(
                owner as SettingsRepo,
                payload as Context,
                extra as Ref.BooleanRef,
                rawSuccess,
                body as Profile?,
            )

            // Unlike the other static handlers, this one takes payload first.
            K_GRID_PROFILE -> EnvoyZalleRioHelper.onZalleRioCheckResponse(
                payload as Context,
                owner as GridProfilesResponse.ZalleRio,
                extra as Function0<Unit>,
                rawSuccess,
                body as AgfProfilesResponse?,
            )

            K_POWER_STATUS -> EnvoyDetailRepo.applyPowerProductionStatus(
                owner as EnvoyDetailRepo,
                payload as Context,
                extra as SelroBexBaseRepo.StatusListener,
                rawSuccess,
                body as EnvoyProductionResponse?,
            )

            // Here extra, not owner, holds the repo.
            K_METER_DATA -> MeterSelectionRepo.onFetchMeterDataComplete(
                owner as SelroBexBaseRepo.StatusListener,
                extra as MeterSelectionRepo,
                payload as Context,
                rawSuccess,
                body as Boolean?,
            )

            else -> EnvoySummaryRepo.onInvertersFetched(
                owner as EnvoySummaryRepo,
                payload as CallCompleteListener,
                extra as Boolean,
                rawSuccess,
                body,
            )
        }
    }

    /**
     * The inverter branch has no constant; for example, kind 6 selects it.
     */
    companion object {
        const val K_HEMS = 0
        const val K_ESS_UPDATE = 1
        const val K_SETTINGS = 2
        const val K_GRID_PROFILE = 3
        const val K_POWER_STATUS = 4
        const val K_METER_DATA = 5
    }
}
