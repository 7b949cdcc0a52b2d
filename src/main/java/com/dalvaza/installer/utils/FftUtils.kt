package com.dalvaza.installer.utils

import com.github.mikephil.charting.data.Entry
import kotlin.math.floor
import kotlin.math.ln
import kotlin.math.min
import timber.log.Timber

/** Turns an FFT scan sample of the gateway into the points of its two charts. */
object FftUtils {

    /**
     * The sample is "frequency,power;frequency,power;...". The first list is the spectrum (x in
     * kHz), the second the reflections over time from the inverse transform of the spectrum.
     */
    @JvmStatic
    fun processData(data: String): Pair<List<Entry>, List<Entry>> {
        val dataI = ArrayList<Double>()
        var fmin = 0f
        var fmax = 0f
        val ruler = ArrayList<Entry>()
        val reflections = ArrayList<Entry>()
        for (part in data.split(";")) {
            val values = part.split(",")
            val f = values.getOrNull(0)?.trim()?.toFloatOrNull() ?: continue
            val power = values.getOrNull(1)?.trim()?.toFloatOrNull() ?: continue
            if (f.isNaN() || power.isNaN()) continue
            if (dataI.isEmpty()) fmin = f
            ruler.add(Entry(1000 * f, power))
            dataI.add(power * 1e-6)
            fmax = f
        }
        if (fmax > fmin && dataI.size > 1) {
            val n = floor(dataI.size.toDouble() / 2).toInt()
            val tstep = (dataI.size - 1) * 0.001 / (fmax - fmin) / dataI.size
            val real = dataI.subList(0, n * 2).toDoubleArray()
            val imag = DoubleArray(n * 2)
            Fft.transform(real, imag)
            for (i in 0..min(n, real.size - 1)) {
                val magnitude = 10 * ln(real[i] * real[i] + imag[i] * imag[i])
                if (magnitude.isInfinite() || magnitude.isNaN()) {
                    Timber.e("FFT point $i has no finite magnitude")
                } else {
                    reflections.add(Entry((i * tstep).toFloat(), magnitude.toFloat()))
                }
            }
        }
        return ruler to reflections
    }
}
