package com.dalvaza.installer.utils.logging

import android.app.Activity
import android.content.Context
import androidx.fragment.app.Fragment
import com.dalvaza.installer.model.data.DalvazaEventParam
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.utils.DalvazaEventManager
import com.dalvaza.installer.utils.EnvoyHelper
import com.dalvaza.installer.utils.extensions.toJson
import okhttp3.Request
import okhttp3.Response
import timber.log.Timber

/**
 * Writes the activation log of a site: each event goes with its parameters to the events table,
 * from which the sync sends it to the cloud.
 */
object ActivationLogUtils {

    const val ENVOY_SUCCESS = "envoy_success"
    const val STATUS_COMPLETE = "complete"
    const val STATUS_SUCCESS = "success"

    private fun log(context: Context?, eventName: String, param: DalvazaEventParam) {
        Timber.i("Activation log: $eventName $param")
        DalvazaEventManager.getInstance(context)?.logEvent(eventName, param)
    }

    private fun screenName(owner: Any?): String? = owner?.javaClass?.simpleName

    @JvmStatic
    fun logEvent(context: Context?, eventName: String, description: String?, status: String?, result: String?) =
        log(context, eventName, DalvazaEventParam(description = description, status = status, result = result))

    @JvmStatic
    @JvmOverloads
    fun logErrorEvent(
        context: Context?,
        errorCode: String,
        serialNumbers: List<String?>? = null,
        systemId: Long? = null,
        envoyZalleRioId: String? = null,
        errorMessage: String? = null,
    ) = log(
        context, errorCode,
        DalvazaEventParam(
            errorType = errorCode, errorMessage = errorMessage,
            serialNumber = serialNumbers?.filterNotNull()?.joinToString(),
            targetId = systemId?.toString(), grid_profile_id = envoyZalleRioId
        )
    )

    @JvmStatic
    fun logErrorEvent(context: Context?, errorCode: String, errorMessage: String?) =
        logErrorEvent(context, errorCode, null, null, null, errorMessage)

    @JvmStatic
    fun logErrorEventZalleRio(context: Context?, errorCode: String, zalleRioId: String?) =
        log(context, errorCode, DalvazaEventParam(errorType = errorCode, grid_profile_id = zalleRioId))

    @JvmStatic
    @JvmOverloads
    fun logInfoPopupEvent(context: Context?, title: String? = null, description: String? = null, message: String? = description) =
        log(context, "info_popup_shown", DalvazaEventParam(popupName = title, description = message))

    @JvmStatic
    @JvmOverloads
    fun logPopupEvent(icon: Int, context: Context?, title: String?, description: String?, errorCode: String? = null) =
        log(context, "popup_shown", DalvazaEventParam(popupName = title, description = description, errorType = errorCode))

    @JvmStatic
    @JvmOverloads
    fun logSimpleStatusEvent(activity: Context?, param1: String, param2: String? = null, param3: String? = null) =
        log(activity, param1, DalvazaEventParam(status = param2, value = param3))

    @JvmStatic
    @JvmOverloads
    fun logScreenStartExitEvent(context: Context?, activity: Any?, isExit: Boolean = false, deviceType: Any? = null) =
        log(
            context, if (isExit) "screen_exit" else "screen_start",
            DalvazaEventParam(screenName = screenName(activity), deviceType = deviceType?.toString())
        )

    @JvmStatic
    fun logARPageExitEvent(context: Context?, name: String?) =
        log(context, "ar_page_exit", DalvazaEventParam(screenName = name))

    @JvmStatic
    fun logAllDevicesScannedEvent(system: EnSystem?, context: Context?, deviceType: Any?) =
        log(context, "all_devices_scanned", DalvazaEventParam(deviceType = deviceType?.toString(), systemName = system?.systemName))

    @JvmStatic
    fun logApplicationForegroundEvent(context: Context?, isForeground: Boolean) =
        log(context, if (isForeground) "app_foreground" else "app_background", DalvazaEventParam(state = isForeground.toString()))

    @JvmStatic
    fun logBPLSettingsEvent(context: Context?, status: String, data: Any?) =
        log(context, "bpl_settings_updated", DalvazaEventParam(status = status, value = data.toJson()))

    @JvmStatic
    fun logNamePlateRatingEventEvent(context: Context?, status: String, data: Any?) =
        log(context, "name_plate_rating_updated", DalvazaEventParam(status = status, value = data.toJson()))

    @JvmStatic
    fun logBatteryModeEvent(context: Context?, status: String, isImportOnly: Boolean?) =
        log(context, "battery_mode_updated", DalvazaEventParam(status = status, mode = if (isImportOnly == true) "import_only" else "export_only"))

    @JvmStatic
    fun logDalvazaSupportEvent(context: Context?, isSupported: Boolean) =
        log(context, "dalvaza_support", DalvazaEventParam(status = isSupported.toString()))

    @JvmStatic
    fun logDcSwitchPopUpEventOnProvisionDoneBtn(context: Context?, isShown: Boolean) =
        log(context, "dc_switch_popup", DalvazaEventParam(popupName = "dc_switch", state = isShown.toString()))

    @JvmStatic
    fun logDeviceAddition(
        context: Context?,
        deviceType: Any?,
        deviceSerialNumber: String?,
        deviceName: String? = null,
        envoySerialNumber: String? = null,
        method: String? = null,
    ) = log(
        context, "device_added",
        DalvazaEventParam(
            deviceType = deviceType?.toString(), serialNumber = deviceSerialNumber, modelName = deviceName,
            envoySerialNumber = envoySerialNumber, source = method
        )
    )

    @JvmStatic
    fun logDeviceAddition(context: Context?, deviceType: Any?, deviceSerialNumber: String?, method: String?, envoySerialNumber: String?) =
        logDeviceAddition(context, deviceType, deviceSerialNumber, null, envoySerialNumber, method)

    @JvmStatic
    fun logEnvoyUpgradeSuggestedEvent(context: Context?, envoySerialNumber: String?, currentVersion: String?, upgradeVersion: String?) =
        log(
            context, "envoy_upgrade_suggested",
            DalvazaEventParam(envoySerialNumber = envoySerialNumber, envoyCurrentVersion = currentVersion, envoyUpdateVersion = upgradeVersion)
        )

    @JvmStatic
    @JvmOverloads
    fun logGridToggleEvent(context: Context?, state: String?, isGenerator: Boolean = false) =
        log(context, if (isGenerator) "generator_grid_toggle" else "grid_toggle", DalvazaEventParam(state = state))

    @JvmStatic
    fun logLoadControllerPurchaseStatusEvent(context: Context?, screen: Any?, status: Any?) =
        log(context, "load_controller_purchase_status", DalvazaEventParam(screenName = screenName(screen), status = status?.toString()))

    @JvmStatic
    @JvmOverloads
    fun logLoadControllerScreenOpenCloseEvent(context: Context?, screen: Any?, isClose: Boolean = false) =
        log(context, if (isClose) "load_controller_screen_closed" else "load_controller_screen_opened", DalvazaEventParam(screenName = screenName(screen)))

    @JvmStatic
    fun logMeterConfigurationEvent(context: Context?, meterType: Int, status: String, step: Any?, reading: Any?, error: String?) =
        log(
            context, "meter_configuration",
            DalvazaEventParam(deviceType = meterType.toString(), status = status, step = step?.toString(), value = reading?.toString(), errorMessage = error)
        )

    @JvmStatic
    fun logObteRenEvent(context: Context?, eventName: String, dryContacts: Any?) =
        log(context, eventName, DalvazaEventParam(eventParamForObteRen = dryContacts.toJson()))

    @JvmStatic
    fun logProvisionEvents(context: Context?, failedDeviceTypes: Any?, provisionType: Any?, envoyProvision: Any?) =
        log(
            context, "provision",
            DalvazaEventParam(errorType = failedDeviceTypes.toJson(), mode = provisionType?.toString(), value = envoyProvision.toJson())
        )

    @JvmStatic
    fun logSiteSyncEvent(context: Context?, isSuccess: Boolean) =
        log(context, "site_sync", DalvazaEventParam(status = if (isSuccess) STATUS_SUCCESS else "failed"))

    @JvmStatic
    fun logWifiConfigurationEvent(context: Context?, ssid: String?, status: String, auto: Any?) =
        log(context, "wifi_configuration", DalvazaEventParam(connectTo = ssid, status = status, mode = auto))

    @JvmStatic
    @JvmOverloads
    fun logPcsFailureEvent(
        context: Context?,
        errorCode: String,
        busbarRating: String? = null,
        serviceBreakRating: String? = null,
        reactiveCurrent: String? = null,
    ) = log(
        context, errorCode,
        DalvazaEventParam(errorType = errorCode, value = listOfNotNull(busbarRating, serviceBreakRating, reactiveCurrent).joinToString())
    )

    /** Logs a failed cloud or gateway call: where it went and what came back. */
    @JvmStatic
    fun captureFailureActivationLogsForAPI(context: Context?, request: Request, response: Response) =
        log(
            context, "api_failure",
            DalvazaEventParam(source = request.url.encodedPath, response = response.code.toString(), errorMessage = response.message)
        )

    /** Logs that the phone left the gateway's own Wi-Fi. */
    @JvmStatic
    fun checkAndLogAPModeDisconnectivity(context: Context?) {
        context ?: return
        if (!EnvoyHelper.isConnectedViaAPMode(context)) {
            log(context, "ap_mode_disconnected", DalvazaEventParam(apMode = "false"))
        }
    }
}
