/*
 * Holds the LiveData state for the selected envoy's detail screen and drives the requests that
 * fill it. connectToEnvoy chains its stages: the parent connection, then getEnvoyStatus, then a
 * power status request whose reply is split into production and consumption readings, plus a power
 * state request that sets powerForcedOffState. Later stages run only when the connection succeeded
 * and the connected envoy is still selectedEnvoy. deleteDevice is the local half of a delete that
 * DeleteEnvoyCallback starts, and EnvoySummeryCallback writes envoySummery and envoySummaryInfo
 * here.
 */
package com.dalvaza.installer.repository

import android.content.Context
import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.DalvazaEventParam
import com.dalvaza.installer.model.data.devices.Envoy
import com.dalvaza.installer.core.data.envoy.EnvoyProductionResponse
import com.dalvaza.installer.core.data.envoy.EnvoyProductionResponse.Reading
import com.dalvaza.installer.model.data.envoy.EnvoySummery
import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.model.remote.EnvoyApiClientHelper
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import com.dalvaza.installer.utils.DalvazaEventManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.Headers
import retrofit2.Call
import timber.log.Timber
import java.util.Locale

class EnvoyDetailRepo : EnvoyInventoryRepo() {
    var selectedEnvoy: Envoy? = null
    val apiResult = MutableLiveData<String>()
    var envoySummery = MutableLiveData<EnvoySummery>()
    var readingFromEnvoy = MutableLiveData<Pair<Reading?, Reading?>>()
    var envoySummaryInfo = MutableLiveData<EnvoySummery.EnvoyInfo>()
    var powerForcedOffState = MutableLiveData<Boolean>()
    /**
     * Wraps the parent's connectToEnvoy, always passing false for showToast and substituting its
     * own listener, which runs the detail requests.
     */
    override fun connectToEnvoy(context: Context, ip: String, serialNumber: String, showToast: Boolean, isRefreshRequest: Boolean, listener: StatusListener?) {
        super.connectToEnvoy(context, ip, serialNumber, false, isRefreshRequest, object : StatusListener {
            override fun onComplete(status: Boolean) {
                if (status) {
                    // Skips a connection that completed for an envoy other than the one now
                    // selected. On a mismatch or a failed connection, only setLoading() with no
                    // message is called.
                    if (TextUtils.equals(currentEnvoySerialNumber.value, selectedEnvoy?.serialNumber)) {
                        setLoading(context.getString(R.string.communicating_with_envoy))
                        getEnvoyStatus(context, object : StatusListener {
                            override fun onComplete(status: Boolean) {
                                setLoading(context.getString(R.string.communicating_with_envoy))
                                setLoading(context.getString(R.string.loading))
                                // The serial number is read before the request is sent, so the
                                // production callback gets the envoy that was current when the
                                // request was queued.
                                val serialNumber = currentEnvoySerialNumber.value
                                val callback: CallCompleteListener<Any?> = object : CallCompleteListener<Any?> {
                                    override fun onComplete(status: Boolean?, data: Any?) {
                                        val productionResponse = data as EnvoyProductionResponse?
                                        val powerStateListener = object : CallCompleteListener<Any?> {
                                            override fun onComplete(status: Boolean?, data: Any?) {
                                                val resultMap = data as HashMap<String, Boolean>?
                                                powerForcedOffState.value = if (resultMap != null) resultMap["powerForcedOff"] ?: true else null
                                                // This is the last setLoading() on the success path,
                                                // and it is reached only once the power state
                                                // request answers, whether it succeeded or failed.
                                                setLoading()
                                            }

                                        }
                                        class FetchPowerProductionStateCallback : ApiCallback<HashMap<String, Boolean>>() {
                                            override fun onError(code: Int, error: Any?, headers: Headers?) {
                                                Timber.i("Unable to fetch the PowerProductionState from envoy")
                                                powerForcedOffState.value = null
                                                powerStateListener?.onComplete(false, null)
                                            }

                                            override fun onSuccess(data: HashMap<String, Boolean>?, headers: Headers) {
                                                val resultMap = data
                                                if (resultMap != null) powerForcedOffState.value = resultMap["powerForcedOff"] ?: true
                                                powerStateListener?.onComplete(true, resultMap)
                                            }

                                        }

                                        val powerProductionStateApiInterface = EnvoyApiClientHelper.getClient(context)
                                        val powerProductionStateObj = powerProductionStateApiInterface?.getPowerProductionState()
                                        // The power state request is queued before
                                        // productionResponse is checked, so it is sent even when
                                        // that response is null.
                                        powerProductionStateObj?.enqueue(FetchPowerProductionStateCallback())
                                        if (productionResponse != null) {
                                            var production: Reading? = null
                                            var consumption: Reading? = null
                                            // Keeps the last reading whose lowercased
                                            // measurementType equals "production", so "Production"
                                            // matches. Consumption works the same way with
                                            // "total-consumption".
                                            if (!productionResponse.production.isNullOrEmpty()) for (reading in productionResponse.production!!) {
                                                if (TextUtils.equals("production", reading?.measurementType?.lowercase(Locale.getDefault()))) production = reading
                                            }
                                            if (!productionResponse.consumption.isNullOrEmpty()) for (reading in productionResponse.consumption!!) {
                                                if (TextUtils.equals("total-consumption",
                                                        reading?.measurementType?.lowercase(Locale.getDefault()))) consumption = reading
                                            }
                                            // Either half of the pair is null when no reading
                                            // matched. When there was no production response, the
                                            // LiveData keeps its old value.
                                            readingFromEnvoy.value = Pair(production, consumption)
                                        }
                                    }

                                }
                                var powerStatusApiCallObj: Call<EnvoyProductionResponse>? = null
                                val powerProductionApiInterface = EnvoyApiClientHelper.getClient(context)
                                powerStatusApiCallObj = powerProductionApiInterface?.getPowerStatus()
                                // The listener above goes to FetchPowerProductionCallback along
                                // with the captured serial number, and none of its code runs until
                                // that callback invokes it.
                                powerStatusApiCallObj?.enqueue(FetchPowerProductionCallback(callback, serialNumber))
                            }

                        })
                    }else setLoading()
                } else setLoading()
            }
        })
    }

    fun deleteDevice(context: Context, systemId: Long, devices: ArrayList<String>) {
        // Database work runs on an IO coroutine. The two LiveData writes below stay outside it
        // because MutableLiveData.value may only be assigned on the main thread.
        CoroutineScope(Dispatchers.IO).launch {
            val systemDao = DatabaseHelper.getInstance(context)?.systemDao()
            val enSystem = systemDao?.fetchSystemById(systemId)
            // Unlike deleteEnvoysVirtually, this removes matched envoy rows outright. A missing
            // database or system skips both deletion and event logging.
            if (systemDao != null && enSystem != null) {
                devices.forEach { serialNumber ->
                    systemDao.fetchEnvoyBySerialNumber(serialNumber)?.let {envoy ->
                        systemDao.deleteEnvoy(envoy)
                        systemDao.updateSystem(listOf(enSystem))
                        Timber.i("Envoy deleted from local $envoy")
                    }
                    DalvazaEventManager.getInstance(context)
                        ?.logEvent("envoy_serial_number_deleted", DalvazaEventParam(envoySerialNumber = serialNumber))
                }
            }
        }
        // setLoading() and the envoys success message are posted no matter how many serial numbers
        // matched a local row.
        setLoading()
        apiResult.value = context.getString(R.string.devices_deleted_success,
            context.getString(R.string.envoys)
        )
    }
}
