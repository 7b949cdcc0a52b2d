package com.dalvaza.installer.integratorgateway

import android.content.Context
import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.IntegratorGatewayInfoFromEnlighten
import com.dalvaza.installer.model.data.devices.IntegratorGateway
import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.model.remote.EnvoyApiClientHelper
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.model.remote.OAuth2ApiClientHelper
import com.dalvaza.installer.view.systems.SelroBexBaseRepo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.Headers
import okhttp3.ResponseBody
import timber.log.Timber

/**
 * Data of the integrator gateway details screen: its summary from the cloud, its integrator data
 * from the gateway the phone is connected to, and its retirement.
 */
class IntegratorGatewayDetailRepo : SelroBexBaseRepo() {
    val integratorGatewaySummaryInfo = MutableLiveData<IntegratorGatewayInfoFromEnlighten>()
    val apiResult = MutableLiveData<String>()
    val integratorGatewayData = MutableLiveData<IntegratorGatewayData>()
    private var selectedIntegratorGateway: IntegratorGateway? = null

    fun setSelectedIntegratorGateway(integratorGateway: IntegratorGateway) {
        selectedIntegratorGateway = integratorGateway
    }

    /**
     * Asks the cloud for the integrator gateways of the system and publishes the one that is
     * selected.
     */
    fun fetchIntegratorGatewaySummary(context: Context, systemId: Long, statusListener: StatusListener?) {
        if (NetworkUtility.isDeviceOnLine(context)) {
            setLoading(context.getString(R.string.loading))
            OAuth2ApiClientHelper.getInstance(context)
                ?.getIntegratorGatewayInfo(systemId)
                ?.enqueue(object : ApiCallback<List<IntegratorGatewayInfoFromEnlighten>>() {
                    override fun onError(code: Int, response: Any?, headers: Headers?) {
                        setLoading()
                        errorText.value = context.getString(R.string.unknown_error)
                        statusListener?.onComplete(false)
                    }

                    override fun onSuccess(response: List<IntegratorGatewayInfoFromEnlighten>?, headers: Headers) {
                        response?.forEach { info ->
                            if (TextUtils.equals(info.serialNumber, selectedIntegratorGateway?.serialNumber)) {
                                integratorGatewaySummaryInfo.value = info
                            }
                        }
                        setLoading()
                        statusListener?.onComplete(true)
                    }
                })
        } else {
            networkError.value = context.getString(R.string.network_unavailable)
            statusListener?.onComplete(false)
        }
    }

    /** Reads the integrator data (its mode and the gateways it found) from the connected gateway. */
    fun fetchIntegratorGatewayData(context: Context, statusListener: StatusListener?) {
        EnvoyApiClientHelper.getClient(context)?.getIntegratorGatewayData()
            ?.enqueue(object : ApiCallback<IntegratorGatewayData>() {
                override fun onError(code: Int, response: Any?, headers: Headers?) {
                    Timber.i("Integrator Gateway API Failed")
                    integratorGatewayData.value = null
                    statusListener?.onComplete(false)
                }

                override fun onSuccess(response: IntegratorGatewayData?, headers: Headers) {
                    Timber.i("Integrator Gateway API Success")
                    integratorGatewayData.value = response
                    statusListener?.onComplete(true)
                }
            })
    }

    /** Retires the integrator gateways in the cloud, then removes them from the local system. */
    fun deleteIntegratorGateway(context: Context, systemId: Long, devices: ArrayList<String>) {
        if (NetworkUtility.isDeviceOnLine(context)) {
            setLoading(context.getString(R.string.retiring))
            OAuth2ApiClientHelper.getInstance(context)
                ?.deleteDevices(systemId, OAuth2ApiClientHelper.Device.ENVOYS.endPoint, ArrayList<String?>(devices))
                ?.enqueue(object : ApiCallback<ResponseBody?>() {
                    override fun onError(code: Int, response: Any?, headers: Headers?) {
                        Timber.i("Deleting Integrator Gateway : Failed")
                        setLoading()
                        errorText.value = context.getString(R.string.unknown_error)
                    }

                    override fun onSuccess(response: ResponseBody?, headers: Headers) {
                        Timber.i("Deleting Integrator Gateway : Success")
                        CoroutineScope(Dispatchers.IO).launch {
                            val systemDao = DatabaseHelper.getInstance(context).systemDao()
                            systemDao.fetchAllIntegratorGatewayById(systemId)
                                .filter { devices.contains(it.serialNumber) }
                                .forEach { systemDao.deleteIntegratorGateway(it) }
                        }
                        setLoading()
                        apiResult.value = context.getString(
                            R.string.devices_retire_success,
                            context.getString(R.string.integrator_gateway)
                        )
                    }
                })
        } else {
            networkError.value = context.getString(R.string.network_unavailable)
        }
    }
}
