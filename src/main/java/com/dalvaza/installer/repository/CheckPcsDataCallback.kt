/*
 * Handles the gateway's reply to a read of its PCS settings and decides whether the locally stored
 * settings must be pushed back to it. When main panel compatibility is on but the gateway's part
 * number prefix is not in the IQ list, it switches that feature off in the stored record, saves
 * it, shows a toast, logs an event and stops. Otherwise it compares each gateway field with the
 * stored settings. On any mismatch it rebuilds a request from the database row for the current
 * site and checks the site's meters. It posts through SendPcsDetailCallback only when exactly two
 * meters qualify, and otherwise toasts a meter problem.
 */
package com.dalvaza.installer.repository

import com.dalvaza.installer.view.systems.SelroBexBaseRepo

import android.content.Context
import android.text.TextUtils
import android.widget.Toast
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.DalvazaEventParam
import com.dalvaza.installer.model.data.PcsSettingData
import com.dalvaza.installer.model.data.envoy.MeterMeasurementType
import com.dalvaza.installer.model.data.envoy.MeterResponse
import com.dalvaza.installer.core.data.envoy.PCSEnvoy
import com.dalvaza.installer.core.data.envoy.PCSEnvoyPost
import com.dalvaza.installer.core.data.envoy.PCSOffering
import com.dalvaza.installer.core.data.envoy.PCSSettingsEnvoy
import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.model.remote.EnvoyApiClientHelper
import com.dalvaza.installer.utils.Constants
import com.dalvaza.installer.utils.DatabaseUtil
import com.dalvaza.installer.utils.DalvazaEventManager
import com.dalvaza.installer.utils.service.SiteDataManager
import okhttp3.Headers
import timber.log.Timber
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale
import java.util.regex.Pattern

/**
 * Takes the repository, which supplies gateway info and is passed on to the follow-up callback,
 * and the local settings, which may be null. The context serves the database, strings, toasts and
 * the API client.
 */
internal class CheckPcsDataCallback(
    private val repo: SelroBexBaseRepo,
    private val pcsData: PcsSettingData?,
    private val context: Context
) : ApiCallback<PCSEnvoy>() {
    /**
     * A failed read is only logged; nothing is pushed and nothing is shown to the user.
     */
    override fun onError(code: Int, body: Any?, headers: Headers?) {
        Timber.i("Failed to fetch PCS Info - $code ${body?.toString()}")
    }

    override fun onSuccess(body: PCSEnvoy?, headers: Headers) {
        val dalvazaEnvoy = body

        if (pcsData?.mainPanelCompatibility?.enabled == true) {
            // A missing part number becomes an empty string, which matches no pattern and leaves
            // partition null.
            val modelNo = repo.envoyInfo.value?.device?.partNumber ?: ""
            val m = Pattern.compile("^800-[0-9]+|880-[0-9]+|883-[0-9]+|860-[0-9]+").matcher(modelNo)
            val partition = if (m.find()) m.group(0) else null

            if (!Constants.IQEnvoy.ENVOYS.contains(partition)) {
                Timber.i("PCS ENVOY - Non IQ Envoy - disabling PCS")
                // pcsData is known to be non-null here because the enabled check above passed.
                pcsData.mainPanelCompatibility?.enabled = false
                pcsData.createdOffline = true
                pcsData.updatedOffline = true

                pcsData?.apply {
                    val databaseHelper = DatabaseHelper.getInstance(context)
                    val createOrUpdatePcsDataQuery =
                        DatabaseUtil.CreateOrUpdatePcsData(
                            databaseHelper,
                            this,
                            310,
                            UpdatePcsDataCallback(),
                            true
                        )
                    // Saves the edited record, with the result going to UpdatePcsDataCallback.
                    createOrUpdatePcsDataQuery.execute()
                }

                showToastMessage(context, context.getString(R.string.pcs_export_limiting_disabled_not_iq_envoy))
                val eventParam = DalvazaEventParam(pcsEnabled = false)
                DalvazaEventManager.getInstance(context)?.logEvent("pcs_export_limit_enabled", eventParam)
                // Returning here skips the comparison and any push to the gateway.
                return
            }
        }

        Timber.i("---PCS Compare---")
        Timber.i("---Envoy---")
        Timber.i(dalvazaEnvoy?.toString())
        Timber.i("---Enlighten/Local---")
        Timber.i(pcsData?.toString())

        // Null local settings count as in sync, so nothing is pushed. A null gateway body with
        // local settings present counts as out of sync. Missing local values default to false or
        // 0.0, so a gateway reporting 0.0 for a breaker matches a record with no breaker size.
        val configDetailsIsUpdatedInEnvoy = pcsData == null ||
            (dalvazaEnvoy != null &&
                dalvazaEnvoy.pcsOffering?.mPUAvoidance == (pcsData.mainPanelCompatibility?.enabled
                    ?: false) &&
                dalvazaEnvoy.pcsOffering?.enchargeOversubscription == (pcsData.enchargeOversubscription?.enabled
                    ?: false) &&
                dalvazaEnvoy.pcsOffering?.pVOversubscription == (pcsData.pvOversubscription?.enabled
                    ?: false) &&
                dalvazaEnvoy.mainCircuitBreaker == (pcsData.mainPanelCompatibility?.mainServiceBreakerRating
                    ?: 0.0) &&
                dalvazaEnvoy.mainPanelBusbar == (pcsData.mainPanelCompatibility?.mainLoadPanelBuster
                    ?: 0.0) &&
                dalvazaEnvoy.override == (pcsData.mainPanelCompatibility?.override ?: false) &&
                dalvazaEnvoy.controlledExportCurrentLimit == (pcsData.mainPanelCompatibility?.maxBackFeed
                    ?: 0.0) &&
                dalvazaEnvoy.pvBreaker == (pcsData.pvOversubscription?.pvBreakerSize ?: 0.0) &&
                dalvazaEnvoy.enchargeBreaker == (pcsData.enchargeOversubscription?.enchargeBreakerSize
                    ?: 0.0))

        // Only a mismatch leads to the database read, the meter checks and the push below.
        if (!configDetailsIsUpdatedInEnvoy) {
            val dataBaseHelper = DatabaseHelper.getInstance(context)
            val envoySite = SiteDataManager.getInstance().site

            // If no site or database helper is available, queryDao is null and the request below
            // is built entirely from false and 0.0 defaults.
            val queryDao = if (envoySite != null && dataBaseHelper != null) {
                dataBaseHelper.pcsSettingDao()?.getPcsDetail(envoySite.systemId.toString())
            } else null

            val mainServiceBreakerRatingInt = queryDao?.mainPanelCompatibility?.mainServiceBreakerRating ?: 0.0
            val mainLoadPanelBusterInt = queryDao?.mainPanelCompatibility?.mainLoadPanelBuster ?: 0.0

            // 1.2 times the busbar rating minus the main breaker rating, rounded up to two decimals
            val df = DecimalFormat("#.##", DecimalFormatSymbols(Locale.US))
            // CEILING rounds any further decimals upward, so 90.001 formats as 90.01 rather than
            // 90.
            df.roundingMode = RoundingMode.CEILING
            // For a busbar of 200 and a main breaker of 150: 200 × 1.2 − 150 = 90, which formats
            // as 90.
            val calcValue = df.format((mainLoadPanelBusterInt * 1.2) - mainServiceBreakerRatingInt)
            // The format uses Locale.US symbols so the dot decimal separator always parses back
            // with toDouble.
            val calcValueFloat = calcValue.toDouble()

            // The values come from the stored row for the current site, not from pcsData. The
            // meter location is always the fixed string shown.
            val endpoint = PCSSettingsEnvoy(
                PCSEnvoyPost(
                    pcsOffering = PCSOffering(
                        pVOversubscription = queryDao?.pvOversubscription?.enabled ?: false,
                        enchargeOversubscription = queryDao?.enchargeOversubscription?.enabled
                            ?: false,
                        mPUAvoidance = queryDao?.mainPanelCompatibility?.enabled ?: false
                    ),
                    mainCircuitBreaker = mainServiceBreakerRatingInt,
                    mainPanelBusbar = mainLoadPanelBusterInt,
                    mainPanelDERBreaker = calcValueFloat,
                    maxBackFeed = queryDao?.mainPanelCompatibility?.maxBackFeed ?: 0.0,
                    override = queryDao?.mainPanelCompatibility?.override ?: false,
                    pvBreaker = queryDao?.pvOversubscription?.pvBreakerSize ?: 0.0,
                    enchargeBreaker = queryDao?.enchargeOversubscription?.enchargeBreakerSize ?: 0.0,
                    consumptionMeterLocation = "Between_Main_Load_Panel_and_Solrovo"
                )
            )

            // The settings are only sent when exactly two meters are enabled, normal and split-phase
            var properMeterCount = 0
            // Holds the one message used for the toast. A later failing meter overwrites it,
            // except that a disabled meter only sets it while it is still empty.
            var overallStatusMessage: String? = null

            // A null meter list is treated as empty, which leaves the count at zero.
            for (meter in (SiteDataManager.getInstance().meter ?: ArrayList())) {
                // A meter also qualifies only if it reports exactly two phases.
                if (meter.isEnabled && meter.getMeteringStatus() == MeterResponse.Status.NORMAL &&
                    meter.getPhaseMode() == MeterResponse.PhaseMode.SPLIT && meter.phaseCount == 2
                ) {
                    properMeterCount++
                } else {
                    // Failing meters of other measurement types add no message. Within a type, the
                    // first failing check in the chain picks the message.
                    if (meter.measurementType == MeterMeasurementType.PRODUCTION.value) {
                        if (!meter.isEnabled && overallStatusMessage == null) {
                            overallStatusMessage =
                                context.getString(R.string.pcs_details_error_envoy_updated) + context.getString(
                                    R.string.meter_not_enabled_error_production_meter
                                )
                        } else if (meter.getMeteringStatus() != MeterResponse.Status.NORMAL) {
                            overallStatusMessage =
                                context.getString(R.string.pcs_details_error_envoy_updated) + context.getString(
                                    R.string.metering_status_error_production_meter
                                )
                        } else if (meter.getPhaseMode() != MeterResponse.PhaseMode.SPLIT) {
                            overallStatusMessage =
                                context.getString(R.string.pcs_details_error_envoy_updated) + context.getString(
                                    R.string.phase_mode_error_production_meter
                                )
                        } else if (meter.phaseCount != 2) {
                            overallStatusMessage =
                                context.getString(R.string.pcs_details_error_envoy_updated) + context.getString(
                                    R.string.phase_count_error_production_meter
                                )
                        }
                    } else if (meter.measurementType == MeterMeasurementType.NET_CONSUMPTION.value) {

                        if (!meter.isEnabled && overallStatusMessage == null) {
                            overallStatusMessage =
                                context.getString(R.string.pcs_details_error_envoy_updated) + context.getString(
                                    R.string.meter_not_enabled_error_consumption_meter
                                )
                        } else if (meter.getMeteringStatus() != MeterResponse.Status.NORMAL) {
                            overallStatusMessage =
                                context.getString(R.string.pcs_details_error_envoy_updated) + context.getString(
                                    R.string.metering_status_error_consumption_meter
                                )
                        } else if (meter.getPhaseMode() != MeterResponse.PhaseMode.SPLIT) {
                            overallStatusMessage =
                                context.getString(R.string.pcs_details_error_envoy_updated) + context.getString(
                                    R.string.phase_mode_error_consumption_meter
                                )
                        } else if (meter.phaseCount != 2) {
                            overallStatusMessage =
                                context.getString(R.string.pcs_details_error_envoy_updated) + context.getString(
                                    R.string.phase_count_error_consumption_meter
                                )
                        }
                    }
                }
            }

            // Exactly two are required, so three qualifying meters also block the push.
            if (properMeterCount == 2) {
                // If the API client is null, the request is not sent and nothing is shown.
                EnvoyApiClientHelper.getClient(context)
                    ?.setPcsDetail(endpoint)
                    ?.enqueue(SendPcsDetailCallback(repo, context, endpoint))
            } else {
                Timber.i("PCS ENVOY - METER NOT PROPER - $overallStatusMessage")
                // If no production or net consumption meter failed, the message is null and no
                // toast appears.
                showToastMessage(context, overallStatusMessage)
            }
        }
    }

    /**
     * Shows nothing for a null or empty message. Any exception from building or showing the toast
     * is printed instead of propagating into the network callback.
     */
    private fun showToastMessage(context: Context, message: String?) {
        try {
            if (!TextUtils.isEmpty(message)) {
                Toast.makeText(context, message, Toast.LENGTH_LONG).show()
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }
}
