/*
 * Connects through the inherited connect flow, then opens a streamed response and reads it line by
 * line, keeping only lines prefixed "data: ". Each payload is first tried as a ChartConfig and
 * posted to configData. If that fails, it is parsed as semicolon-separated frequency,power pairs,
 * which become a ruler series and, after an FFT over the scaled power values, a series of
 * reflection magnitudes against time; both are posted together to fftData. Parsing runs in
 * coroutines on the IO dispatcher, and only the LiveData writes switch to the main thread.
 * streamDisposable holds the live subscription, so a new stream replaces the old one.
 */
package com.dalvaza.installer.repository

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.dalvaza.installer.model.data.envoy.ChartConfig
import com.dalvaza.installer.model.remote.EnvoyApiClientHelper
import com.dalvaza.installer.utils.Fft
import com.github.mikephil.charting.data.Entry
import com.google.gson.Gson
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.ResponseBody
import timber.log.Timber
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.util.LinkedList
import kotlin.math.floor
import kotlin.math.min

class FFTScanRepo : EnvoyInventoryRepo() {

    /**
     * First holds the ruler points (x = frequency × 1000, y = power); second holds the reflection
     * points (x = time, y = 10 × natural log of bin power).
     */
    val fftData = MutableLiveData<Pair<List<Entry>, List<Entry>>>()
    val configData = MutableLiveData<ChartConfig>()

    /**
     * Volatile because it is written from the Rx subscription thread and may be read from another.
     */
    @Volatile
    private var streamDisposable: Disposable? = null


    @SuppressLint("LogNotTimber")
    override fun connectToEnvoy(
        context: Context,
        ip: String,
        serialNumber: String,
        fetchStatus: Boolean,
        isRefreshRequest: Boolean,
        statusListener: StatusListener?,
    ) {
        // Passes false for fetchStatus and supplies its own listener, so the stream opens only
        // after the inherited connection reports success.
        super.connectToEnvoy(
            context,
            ip,
            serialNumber,
            false,
            isRefreshRequest,
            object : StatusListener {
                override fun onComplete(isSuccess: Boolean) {
                    if (isSuccess) {
                        setLoading()
                        // If getClient returns null, the safe-call chain does nothing and no
                        // stream is opened.
                        val apiClientNew = EnvoyApiClientHelper.getClient(context)
                        apiClientNew?.streamPsd(cookies)
                            ?.subscribeOn(Schedulers.io())
                            ?.observeOn(Schedulers.io())
                            ?.subscribe(object : Observer<ResponseBody> {
                                // Errors are only logged, and fftData and configData keep their
                                // last values.
                                override fun onError(e: Throwable) {
                                    Timber.e("onError")
                                }

                                override fun onComplete() {
                                    Timber.e("onComplete")
                                }

                                override fun onSubscribe(d: Disposable) {
                                    Timber.e("onSubscribe")
                                    // Disposing the previous subscription first leaves only one
                                    // stream live when connectToEnvoy is called again.
                                    streamDisposable?.dispose()
                                    streamDisposable = d
                                }

                                override fun onNext(response: ResponseBody) {
                                    Timber.e("onNext")
                                    val inputStream = response.byteStream()
                                    var bufferedReader: BufferedReader? = null


                                    try {
                                        bufferedReader = BufferedReader(InputStreamReader(inputStream))
                                        // The loop has no exit condition of its own and ends only
                                        // when something inside throws; the catch below then ends
                                        // reading, and finally closes the reader.
                                        while (true) {
                                            val line = bufferedReader.readLine()
                                            if (line.startsWith("data: ")) {
                                                val data = line.substring("data: ".length)
                                                Timber.d(data)
                                                // Each payload gets its own coroutine, so this
                                                // thread keeps reading while earlier payloads are
                                                // still being parsed.
                                                CoroutineScope(Dispatchers.IO).launch {
                                                    var config: ChartConfig? = null
                                                    // Any exception from Gson is dropped, so a payload
                                                    // that is not a ChartConfig falls through to the
                                                    // numeric parse.
                                                    try {
                                                        config = Gson().fromJson(
                                                            data,
                                                            ChartConfig::class.java
                                                        )
                                                    } catch (e: Exception) {
                                                    }
                                                    if (config != null) {
                                                        withContext(Dispatchers.Main) {
                                                            configData.value = config
                                                        }
                                                    } else {
                                                        // data_i holds the power values scaled by 1e-6 as
                                                        // real input, and data_q holds a zero imaginary part
                                                        // for each one, so both lists always have equal
                                                        // length.
                                                        val data_i = ArrayList<Double>()
                                                        val data_q = ArrayList<Double>()
                                                        var fmin = 0f
                                                        var fmax = 0f
                                                        val irft_ruler: LinkedList<Entry> =
                                                            LinkedList()
                                                        val reflections: LinkedList<Entry> =
                                                            LinkedList()
                                                        // For example, "1.0,-40;1.5,-42;2.0,-41" yields
                                                        // three samples with fmin 1.0 and fmax 2.0. A part
                                                        // that throws or gives NaN is skipped without
                                                        // affecting the others.
                                                        for (part in data.split(";")) {
                                                            try {
                                                                val litval = part.split(",")
                                                                val f = litval.get(0).toFloat()
                                                                val s_power_log = litval.get(1)
                                                                    .toFloat()
                                                                if (f.isNaN() || s_power_log.isNaN()) {
                                                                    continue
                                                                }

                                                                // fmin comes from the first accepted sample and fmax
                                                                // from the last, so the span relies on frequencies
                                                                // arriving in ascending order.
                                                                if(data_i.size == 0)
                                                                    fmin = f
                                                                irft_ruler.add(Entry(1000 * f, s_power_log))
                                                                data_i.add(s_power_log * 1e-6)

                                                                data_q.add(0.0)

                                                                fmax = f
                                                            } catch (ex: Exception) {
                                                                ex.printStackTrace()
                                                            }
                                                        }
                                                        // Needs at least two samples and a positive span;
                                                        // otherwise tstep would be infinite or negative.
                                                        // When the check fails, only the ruler is posted and
                                                        // reflections stays empty.
                                                        if (fmax > fmin && data_i.size > 1) {
                                                            val res = min(data_i.size, data_q.size)
                                                            // N is half the sample count rounded down, and 2N
                                                            // samples are transformed, so an odd trailing sample
                                                            // is dropped; for example, 7 samples give N = 3 and
                                                            // 6 transformed values.
                                                            val N = floor(res.toDouble() / 2).toInt()
                                                            // Worked number: 5 samples from 1.0 to 2.0 give
                                                            // fstep = 1.0 and tstep = 4 × 0.001 / 1.0 / 5 =
                                                            // 0.0008.
                                                            val fstep = (fmax - fmin)
                                                            // spacing of the transformed samples on the time axis
                                                            val tstep = (data_i.size - 1) * 0.001 / fstep / data_i.size

                                                            val arrIn = data_i.subList(0, N * 2).toDoubleArray()
                                                            val arrInQ = data_q.subList(0, N * 2).toDoubleArray()
                                                            // Results are read back from the same two arrays, so
                                                            // the transform works on them in place.
                                                            Fft.transform(arrIn, arrInQ)

                                                            // Bins 0 through N inclusive are used, which is N +
                                                            // 1 of the 2N transformed values.
                                                            for (i in 0..N) {
                                                                val magnitude =
                                                                    10 * kotlin.math.ln(arrIn[i] * arrIn[i] + arrInQ[i] * arrInQ[i])
                                                                // A bin whose power is zero gives ln(0) = negative
                                                                // infinity; it is logged and left out of the plot.
                                                                if (magnitude.isInfinite() || magnitude.isNaN()) {
                                                                    Log.e("POWER", "Inifinity")
                                                                } else {
                                                                    val time = i * tstep
                                                                    reflections.add(Entry(time.toFloat(), magnitude.toFloat()))
                                                                }
                                                            }
                                                        }
                                                        // LiveData.value may only be set on the main thread,
                                                        // hence the switch; ruler and reflections go out as
                                                        // one pair so the two series stay matched.
                                                        withContext(Dispatchers.Main) {
                                                            fftData.value = irft_ruler to reflections

                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    } finally {
                                        // Closing the reader also closes the wrapped response
                                        // stream.
                                        try {
                                            bufferedReader?.close()
                                        } catch (e: IOException) {
                                            e.printStackTrace()
                                        }
                                    }
                                }

                            })
                    }
                }
            }
        )

    }


}
