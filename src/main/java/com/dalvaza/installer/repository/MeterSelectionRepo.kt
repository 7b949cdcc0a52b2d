/*
 * Builds and publishes the per-meter status map for the meter selection screen. connectToEnvoy
 * chains several steps, each started only after the previous one succeeds: connection, meter
 * fetch, readings fetch, then (when the gated generator feature is on and the site has generators)
 * grid relay and generator status. Every exit of that chain, success or failure, runs
 * validateMeterData and setLoading. validateMeterData merges site meters from SiteDataManager with
 * the live meter and reading LiveData into entries keyed "production", "consumption" and
 * "generator", and posts the map to meterMap. The relay and generator callbacks store relayState
 * and isGeneratorTurnedOn, which the generator entry reads on the next validation.
 */
package com.dalvaza.installer.repository

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.EnStatus
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.GeneratorsStatus
import com.dalvaza.installer.model.data.devices.Meter
import com.dalvaza.installer.model.data.MeterData
import com.dalvaza.installer.model.data.MeterEnumData
import com.dalvaza.installer.model.data.envoy.GridRelayResponse
import com.dalvaza.installer.model.data.envoy.MeterMeasurementType
import com.dalvaza.installer.model.data.envoy.MeterReadingsResponse
import com.dalvaza.installer.model.data.envoy.MeterResponse
import com.dalvaza.installer.model.local.preference.DevPreferencesManager
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.model.remote.EnvoyApiClientHelper
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import com.dalvaza.installer.utils.DeviceUtils
import com.dalvaza.installer.utils.EnvoyHelper
import com.dalvaza.installer.utils.MeterUtils
import com.dalvaza.installer.utils.service.SiteDataManager
import okhttp3.Headers
import timber.log.Timber
import java.util.HashMap

class MeterSelectionRepo : MeterConfigBaseRepo() {

  /**
   * Written by fetchGridRelay on success, and may become null if the response body is null; read
   * only through isGeneratorMeterConfiguredAndEnabled.
   */
  var relayState: GridRelayResponse? = null
  /**
   * Stays false until a generator status call succeeds; a failed call leaves the previous value in
   * place.
   */
  var isGeneratorTurnedOn: Boolean = false
  val generatorMeterReading: MutableLiveData<MeterReadingsResponse> = MutableLiveData()
  /**
   * Rebuilt as a new map on each validateMeterData call, so observers always receive the full set
   * of entries rather than a partial update.
   */
  val meterMap: MutableLiveData<Map<String, MeterData>> = MutableLiveData()
  val updatedMeter: MutableLiveData<String> = MutableLiveData()
  /**
   * Set to true after a successful online status fetch and after every offline database lookup,
   * whatever that lookup returned.
   */
  val systemRefresh: MutableLiveData<Boolean> = MutableLiveData()

  override fun connectToEnvoy(
      context: Context,
      ip: String,
      serialNumber: String,
      shouldRedirect: Boolean,
      isRefreshRequest: Boolean,
      listener: StatusListener?
  ) {
    // Redirect is passed as false here whatever the caller asks for, and each success step starts
    // the next fetch from inside the previous callback.
    super.connectToEnvoy(
        context,
        ip,
        serialNumber,
        false,
        isRefreshRequest,
        object : StatusListener {
          override fun onComplete(success: Boolean) {
            if (success) {
              getMeters(
                  context,
                  object : StatusListener {
                    override fun onComplete(success: Boolean) {
                      if (success) {
                        // Validating here, before readings arrive, lets meter statuses appear
                        // while readings are still loading.
                        validateMeterData(context)
                        getReadings(
                            context,
                            object : StatusListener {
                              override fun onComplete(success: Boolean) {
                                if (success) {
                                  validateMeterData(context)
                                  // When the preferences instance or its gated feature output is
                                  // null, the elvis branch below validates and ends loading
                                  // without any generator calls.
                                  PreferencesManager.getInstance(context)?.abGatedFeatures?.output?.apply {
                                    if (allowGeneratorAddition && SiteDataManager.getInstance().site?.generators != null) {
                                      // The relay result is not checked, so the generator status
                                      // fetch runs whether or not the relay call succeeded.
                                      fetchGridRelay(context, object : CallCompleteListener<GridRelayResponse> {
                                                  override fun onComplete(success: Boolean, response: GridRelayResponse?) {
                                                    getGeneratorStatus(
                                                        context,
                                                        object : CallCompleteListener<GeneratorsStatus> {
                                                          override fun onComplete(
                                                              success: Boolean,
                                                              response: GeneratorsStatus?
                                                          ) {
                                                            // Runs only after both relayState and
                                                            // isGeneratorTurnedOn have been updated, so the
                                                            // generator entry built here sees the newest values.
                                                            validateMeterData(context)
                                                            setLoading()
                                                          }
                                                        })
                                                  }
                                                })

                                    } else {
                                      validateMeterData(context)
                                      setLoading()
                                    }
                                  } ?: run {
                                    validateMeterData(context)
                                    setLoading()
                                  }
                                } else {
                                  validateMeterData(context)
                                  setLoading()
                                }
                              }
                            },
                            true)
                      } else {
                        validateMeterData(context)
                        setLoading()
                      }
                    }
                  },
                  true)
            } else {
              // Each failure branch at every level of the chain still validates and calls
              // setLoading, so the screen never stays stuck loading.
              validateMeterData(context)
              setLoading()
            }
          }
        })
  }

  private fun getGeneratorStatus(context: Context, listener: CallCompleteListener<GeneratorsStatus>) {
    // The address starts at the fixed default and is replaced by envoyIp only when overrideIp is
    // set; a null envoyIp keeps the default.
    var ip = "172.30.1.1";
    DevPreferencesManager.getInstance(context)?.apply {
      if (overrideIp) {
        ip = envoyIp ?: "172.30.1.1";
      }
    }
    // If checkAPMode or getClient returns null, the listener still completes with false, so the
    // chain in connectToEnvoy always reaches its end.
    EnvoyHelper.checkAPMode(context, envoys.value)?.also {
      EnvoyApiClientHelper.getClient(context, ip, it)?.let { client ->
        client.getGeneratorStatus().enqueue(object : ApiCallback<GeneratorsStatus>() {
          override fun onError(responseCode: Int, body: Any?, headers: Headers?) {
                Timber.i("Failed to get the generator status $body $responseCode")
                listener.onComplete(false, null)
              }
              override fun onSuccess(body: GeneratorsStatus?, headers: Headers) {
                // A null body or a null result from isGeneratorTurnedOn() counts as off.
                isGeneratorTurnedOn = body?.isGeneratorTurnedOn()?:false;
                listener.onComplete(true, body)
              }
            })
      } ?: listener.onComplete(false, null)
      } ?: run {
        listener.onComplete(false, null)
      }
  }



  override fun fetchEnvoyData(context: Context, listener: StatusListener?, shouldRedirect: Boolean, isRefreshRequest: Boolean) {
    validateMeterData(context)
    // Validating before the base fetch shows the map from the data already cached, without waiting
    // for the network.
    super.fetchEnvoyData(context, null, shouldRedirect, isRefreshRequest)
  }

  private fun fetchGridRelay(context: Context, listener: CallCompleteListener<GridRelayResponse>) {
    var ip = "172.30.1.1";
    DevPreferencesManager.getInstance(context)?.apply {
      if (overrideIp) {
        ip = envoyIp ?: "172.30.1.1";
      }
    }
    EnvoyHelper.checkAPMode(context, envoys.value)?.also {
      EnvoyApiClientHelper.getClient(context, ip, it)?.let { client ->
        client.getGridRelayStatus().enqueue(object : ApiCallback<GridRelayResponse>() {
              override fun onError(responseCode: Int, body: Any?, headers: Headers?) {
                Timber.i("Grid Relay status fetch [Envoy] error - $body")
                listener.onComplete(false, null)
              }
              override fun onSuccess(body: GridRelayResponse?, headers: Headers) {
                Timber.i("Grid Relay status fetched [Envoy] success - $body")
                (SiteDataManager.getInstance() ?: throw NullPointerException()).apply {
                  // Stores the body as received, so a null body clears any earlier relay state.
                  this@MeterSelectionRepo.relayState = body
                }
                listener.onComplete(true, body)
              }
            })
      } ?: listener.onComplete(false, null)
    } ?: run {
      listener.onComplete(false, null)
    }
  }

  fun getSystemStatus(context: Context, familyId: Long) {
    // This call shows loading with text; the no-argument setLoading calls in both callbacks below
    // close it.
    setLoading(context.getString(R.string.loading))
    if (NetworkUtility.isDeviceOnLine(context)) {
      super.fetchSystemStatus(
          context,
          familyId,
          true,
          object : CallCompleteListener<EnSystem> {
            override fun onComplete(success: Boolean, response: EnSystem?) {
              if (success) {
                // On failure systemRefresh is left untouched, but the map is still rebuilt from
                // whatever data is already present.
                systemRefresh.value = true
              }
              validateMeterData(context)
              setLoading()
            }
          })
    } else {
      // Check system data local then set site status and get site from local
      fetchSystemFromDatabase(
          context,
          familyId,
          object : CallCompleteListener<EnSystem> {
            override fun onComplete(isSuccess: Boolean, response: EnSystem?) {
              // The response is passed as is, so a failed or empty lookup hands null to
              // setSiteStatus.
              SiteDataManager.getInstance().setSiteStatus(response)
              validateMeterData(context)
              systemRefresh.value = true
              setLoading()
            }
          })
    }
  }

  fun isGeneratorMeterConfiguredAndEnabled(): Boolean {
    // True only when getRelayStatus yields OPEN (compared case-insensitively) and a generator
    // status call has reported the generator on; with no relay fetch yet, both relay arguments are
    // null.
    return DeviceUtils.getRelayStatus(relayState?.gridRelayAdminState, relayState?.gridRelayOperationState).lowercase() == DeviceUtils.RelayState.OPEN.name.lowercase() && isGeneratorTurnedOn
  }

  fun updateMeter(context: Context, response: MeterResponse?, meterName: String) {
    super.updateMeter(context, response, object : StatusListener {
          override fun onComplete(success: Boolean) {
            if (success) {
              // Picks the first PRODUCTION meter from metersResponse, calls clearState on it first
              // if it is not configured, and stores it; null when there is no such meter.
              dorveRa.value = if (metersResponse.value?.firstOrNull { it.meterMeasurementType == MeterMeasurementType.PRODUCTION }?.apply {
              if (!isConfigured()) clearState()
              } != null) metersResponse.value?.firstOrNull { it.meterMeasurementType == MeterMeasurementType.PRODUCTION } else null

              // The same rule for consumption, where either NET_CONSUMPTION or TOTAL_CONSUMPTION
              // counts and the first match wins.
              consumptionMeter.value = if (metersResponse.value?.firstOrNull { it.meterMeasurementType == MeterMeasurementType.NET_CONSUMPTION || it.meterMeasurementType == MeterMeasurementType.TOTAL_CONSUMPTION }?.apply {
              if (!isConfigured()) clearState()
              } != null) metersResponse.value?.firstOrNull { it.meterMeasurementType == MeterMeasurementType.NET_CONSUMPTION || it.meterMeasurementType == MeterMeasurementType.TOTAL_CONSUMPTION } else null
            }
          }
        })
  }

  fun validateMeterData(context: Context) {
    val meterData = HashMap<String, MeterData>()

    // Production and consumption meter entries for the system data, with the state only when configured
    val meterList = SiteDataManager.getInstance().meter?.map {
      Meter(
          type = if (it.meterMeasurementType == MeterMeasurementType.PRODUCTION) "production" else "consumption",
          status = if (it.isConfigured() && it.state != null) it.state else null
      )
    }

    // A null or empty list leaves the earlier meters in systemData unchanged.
    if (meterList?.isNotEmpty() == true) systemData.value?.meters = meterList

    // Meter status of the production, consumption and generator meters of the site
    SiteDataManager.getInstance().site?.apply {
      if (!meters.isNullOrEmpty()) {
        meters?.forEach {
          val meterStatus = it.status?.let { state ->
            try {
              // A generator entry is forced to NOT_CONFIGURED unless the site has the generator
              // meter enabled and a non-null generators list, whatever its reported status.
              if (it.type == "generator" && (SiteDataManager.getInstance().site?.isGeneratorMeterEnabled != true || SiteDataManager.getInstance().site?.generators == null)) {
                EnStatus.NOT_CONFIGURED
              } else {
                // The status text is upper-cased before matching, so "normal" maps to NORMAL,
                // which a generator entry then shows as ENABLED.
                EnStatus.valueOf(state.uppercase()).let { meterState ->
                  if (meterState == EnStatus.NORMAL) {
                    if (it.type == "generator") {
                      EnStatus.ENABLED // A normal generator meter is shown as enabled
                    } else {
                      meterState
                    }
                  } else {
                    meterState
                  }
                }
              }
            } catch (e: Exception) {
              // Text that matches no EnStatus constant makes valueOf throw, which lands here; a
              // null status falls to the elvis branch and also gives UNKNOWN.
              EnStatus.UNKNOWN
            }
          } ?: EnStatus.UNKNOWN

          meterData[it.type] = MeterData(
              status = meterStatus)
        }
      }
    }

    // Production meter status and readings
    if (isPhoneEnvoyConnected.value == true) {
      // Live phone-to-Envoy data overrides the site-derived entries; when there is no production
      // entry from the site, a NOT_CONFIGURED entry is added instead.
      dorveRa.value?.apply {
        meterData["production"]?.apply {
          status = try {
            // The status is parsed again from state, and a null or unmatched state ends as
            // UNKNOWN.
            EnStatus.valueOf(state?.uppercase() ?: "")
          } catch (e: Exception) {
            EnStatus.UNKNOWN
          }

          dorveRaReading.value?.let { reading ->
            var meterPower = reading.activePower ?: 0f
            var powerUnit = MeterEnumData.Power.WATT
            // Values strictly above 1000 are scaled: 2500 W becomes "2.50" with the kilowatt unit,
            // while exactly 1000 stays "1000.00" W; a null reading formats as "0.00".
            if (meterPower > 1000) {
              powerUnit = MeterEnumData.Power.KILO_WATT
              meterPower /= 1000
            }
            activePower = "${String.format("%.2f", meterPower)} ${powerUnit.unit}"
            var meterApparentPower = reading.apparentPower ?: 0f
            var apparentPowerUnit = MeterEnumData.ApparentPower.VOLT_AMPERE
            if (meterApparentPower > 1000) {
              apparentPowerUnit = MeterEnumData.ApparentPower.KILO_VOLT_AMPERE
              meterApparentPower /= 1000
            }
            apparentPower =
                "${String.format("%.2f", meterApparentPower)} ${apparentPowerUnit.unit}"
          }
        }
            ?: MeterData(
                status = EnStatus.NOT_CONFIGURED)
            .apply { meterData["production"] = this }
      }

      // Consumption meter status, readings and location
      consumptionMeter.value?.apply {
        // Same pattern as production: an existing consumption entry is refreshed, otherwise a
        // NOT_CONFIGURED entry is inserted.
        meterData["consumption"]?.apply {
          status = try {
            EnStatus.valueOf(state?.uppercase() ?: "")
          } catch (e: Exception) {
            EnStatus.UNKNOWN
          }

          consumptionMeterReading.value?.let { reading ->
            var meterApparentPower = reading.apparentPower ?: 0f
            var apparentPowerUnit = MeterEnumData.ApparentPower.VOLT_AMPERE
            if (meterApparentPower > 1000) {
              apparentPowerUnit = MeterEnumData.ApparentPower.KILO_VOLT_AMPERE
              meterApparentPower /= 1000
            }
            apparentPower =
                "${String.format("%.2f", meterApparentPower)} ${apparentPowerUnit.unit}"
            // Only apparent power is scaled here; active power text comes from
            // MeterUtils.getConsumptionActivePower.
            activePower =
                MeterUtils.getConsumptionActivePower(
                    context, reading.activePower)
          }
          // Setting the meter location value based on measurement type to display in ui
          consumptionMeter?.value?.apply {
            meterLocation =
                getMeteringLocation(context, measurementType)
            // loadOnly is true only when measurementType equals the value of TOTAL_CONSUMPTION.
            loadOnly =
                (MeterMeasurementType.TOTAL_CONSUMPTION.value == measurementType)
          }
        }
            ?: MeterData(
                status = EnStatus.NOT_CONFIGURED)
            .apply { meterData["consumption"] = this }
      }
    } else {
      // Without an Envoy connection both live meters are cleared, so the map keeps only the
      // site-derived entries.
      dorveRa.value = null
      consumptionMeter.value = null
    }

    // Generator meter status when generator addition is allowed and the site has generators
    PreferencesManager.getInstance(context)?.abGatedFeatures?.output?.apply {
      if (allowGeneratorAddition && SiteDataManager.getInstance().site?.generators != null) {

        // The generator is shown as ENABLED only if the site enables the generator meter and the
        // consumption entry, after the live refresh above, is ENABLED or NORMAL; in every other
        // case it is NOT_CONFIGURED.
        val generatorMeter =
            if (SiteDataManager.getInstance().site?.isGeneratorMeterEnabled == true &&
                (meterData["consumption"]?.status != null &&
                    (meterData["consumption"]?.status == EnStatus.ENABLED ||
                        meterData["consumption"]?.status == EnStatus.NORMAL))) {
              MeterData(
                  status = EnStatus.ENABLED).apply {
                    // Generator readings are taken from the consumption meter readings and scaled
                    // with the same rule as above: above 1000 divides by 1000 and switches to the
                    // kilo unit.
                    if (isGeneratorMeterConfiguredAndEnabled()) { // If relay is open and generator is on show the meter readings
                      consumptionMeterReading.value?.let { reading -> // generation power
                        var meterPower = reading.activePower ?: 0f
                        var powerUnit = MeterEnumData.Power.WATT
                        if (meterPower > 1000) {
                          powerUnit = MeterEnumData.Power.KILO_WATT
                          meterPower /= 1000
                        }
                        activePower =
                            "${String.format("%.2f", meterPower)} ${powerUnit.unit}"

                        var meterApparentPower = reading.apparentPower ?: 0f
                        var apparentPowerUnit = MeterEnumData.ApparentPower.VOLT_AMPERE
                        if (meterApparentPower > 1000) {
                          apparentPowerUnit = MeterEnumData.ApparentPower.KILO_VOLT_AMPERE
                          meterApparentPower /= 1000
                        }

                        apparentPower =
                            "${String.format("%.2f", meterApparentPower)} ${apparentPowerUnit.unit}"
                      }
                    } else { // Otherwise show generator status as enabled and values as NA
                      // An enabled generator that does not also have an open relay and a running
                      // generator shows the "na" text for both powers.
                      activePower = context.getString(R.string.na)
                      apparentPower = context.getString(R.string.na)
                    }
                  }
            } else {
              MeterData(
                  status = EnStatus.NOT_CONFIGURED)
            }
        meterData["generator"] = generatorMeter
      }
    }

    // Posting replaces the whole map, so any key not added in this pass (for example "generator"
    // when the feature is off) is absent for observers.
    meterMap.value = meterData
  }
}
