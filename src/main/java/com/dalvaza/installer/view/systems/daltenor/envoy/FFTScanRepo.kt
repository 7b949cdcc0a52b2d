/*
 * Streams spectrum data from the device into two LiveData values. connectToEnvoy connects with
 * status fetching off and, once the connection succeeds, calls fetchFFT, which opens a streaming
 * request and reads its body line by line on an IO coroutine. Each payload goes through
 * processData. A payload that Gson maps to ChartConfig updates configData, and any other is turned
 * by FftUtils into a pair of entry lists for fftData; both are set on the main thread. The stream
 * stays open until stopFFT or a new fetchFFT cancels it, or until the server ends it.
 */
package com.dalvaza.installer.view.systems.daltenor.envoy

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.dalvaza.installer.R
import com.dalvaza.installer.core.data.envoy.ChartConfig
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.model.remote.EnvoyApiClientHelper
import com.dalvaza.installer.utils.FftUtils
import com.dalvaza.installer.view.systems.SelroBexBaseRepo
import com.dalvaza.installer.view.systems.EnvoyInventoryRepo
import com.github.mikephil.charting.data.Entry
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Headers
import okhttp3.ResponseBody
import retrofit2.Call
import timber.log.Timber
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader

class FFTScanRepo : EnvoyInventoryRepo() {

    val fftData = MutableLiveData<Pair<List<Entry>, List<Entry>>>()
    val configData = MutableLiveData<ChartConfig>()

    // The open spectrum stream; cancelling it closes the connection, which ends the reading loop.
    private var psdCall: Call<ResponseBody>? = null

    private fun fetchFFT(context: Context) {
        setLoading(context.getString(R.string.loading))
        // Cancelling any earlier stream first leaves one reading loop writing to the LiveData;
        // without it, two loops could interleave updates.
        psdCall?.cancel()
        psdCall = EnvoyApiClientHelper.getClient(context)?.streamPsd(cookies ?: "")
        psdCall?.enqueue(object : ApiCallback<ResponseBody>() {
            override fun onError(code: Int, response: Any?, headers: Headers?) {
                Timber.e("onError")
                setLoading()
            }

            override fun onSuccess(response: ResponseBody?, headers: Headers) {
                Timber.i("onNext")
                (CoroutineScope(Dispatchers.IO)).launch {
                    // readLine blocks until the next line arrives, so the loop runs on
                    // Dispatchers.IO, off the main thread. A null body ends the coroutine at once.
                    val inputStream = response?.byteStream() ?: return@launch
                    val reader = BufferedReader(InputStreamReader(inputStream))
                    try {
                        // Server-sent events: only "data: " lines carry a payload
                        while (true) {
                            // readLine returns null when the server closes the stream. A cancel
                            // from stopFFT instead makes the read fail, which ends the loop
                            // through the catch.
                            val line = reader.readLine() ?: break
                            if (line.startsWith("data: ")) {
                                // Dropping the six characters of the "data: " prefix leaves the
                                // payload, so "data: {…}" yields "{…}".
                                val data = line.substring(6)
                                processData(data)
                            }
                        }
                    } catch (e: Exception) {
                        setLoading()
                        Timber.e("Exception : ${e.localizedMessage}")
                    } finally {
                        setLoading()
                        try {
                            reader.close()
                        } catch (e: IOException) {
                            Timber.e("Exception : ${e.localizedMessage}")
                        }
                    }
                }
            }

        })
    }

    /** Closes the spectrum stream, when the scan screen is left. */
    fun stopFFT() {
        psdCall?.cancel()
    }

    private suspend fun processData(data: String) {
        // Gson decides the kind of payload: any payload it can map onto ChartConfig counts as
        // configuration, and only payloads it throws on fall through to FftUtils.
        val config = try {
            Gson().fromJson(data, ChartConfig::class.java)
        } catch (e: Exception) {
            null
        }
        if (config != null) {
            // LiveData.value may only be set on the main thread, hence the switch from the IO
            // coroutine.
            withContext(Dispatchers.Main) {
                configData.value = config
            }
        } else {
            val processedData = FftUtils.processData(data)
            withContext(Dispatchers.Main) {
                fftData.value = processedData
            }
        }
        setLoading()
    }

    override fun connectToEnvoy(
        context: Context,
        ip: String,
        serialNumber: String,
        fetchStatus: Boolean,
        isRefreshRequest: Boolean,
        statusListener: SelroBexBaseRepo.StatusListener?
    ) {
        // fetchStatus is always passed as false, whatever the caller asked.
        super.connectToEnvoy(
            context,
            ip,
            serialNumber,
            false,
            isRefreshRequest,
            object : SelroBexBaseRepo.StatusListener {
                // The caller's statusListener is not forwarded. This listener starts the stream
                // only on success, so a failed connection opens nothing.
                override fun onComplete(isSuccess: Boolean) {
                    if (isSuccess) {
                        setLoading()
                        fetchFFT(context)
                    }
                }
            })
    }
}
