package com.dalvaza.installer.utils

import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

/** The discrete Fourier transform of a complex signal, in place. */
object Fft {

    /**
     * Replaces (real, imag) by their transform. Lengths that are a power of two use the radix-2
     * algorithm; any other length is computed directly.
     */
    @JvmStatic
    fun transform(real: DoubleArray, imag: DoubleArray) {
        val n = real.size
        require(n == imag.size) { "Mismatched lengths" }
        if (n == 0) return
        if (n and (n - 1) == 0) transformRadix2(real, imag) else transformDirect(real, imag)
    }

    private fun transformRadix2(real: DoubleArray, imag: DoubleArray) {
        val n = real.size
        val levels = Integer.numberOfTrailingZeros(n)
        // Bit-reversed order
        for (i in 0 until n) {
            val j = Integer.reverse(i) ushr (32 - levels)
            if (j > i) {
                real[i] = real[j].also { real[j] = real[i] }
                imag[i] = imag[j].also { imag[j] = imag[i] }
            }
        }
        var size = 2
        while (size <= n) {
            val half = size / 2
            val step = n / size
            for (i in 0 until n step size) {
                var k = 0
                for (j in i until i + half) {
                    val angle = 2 * PI * k / n
                    val tpre = real[j + half] * cos(angle) + imag[j + half] * sin(angle)
                    val tpim = -real[j + half] * sin(angle) + imag[j + half] * cos(angle)
                    real[j + half] = real[j] - tpre
                    imag[j + half] = imag[j] - tpim
                    real[j] += tpre
                    imag[j] += tpim
                    k += step
                }
            }
            size *= 2
        }
    }

    private fun transformDirect(real: DoubleArray, imag: DoubleArray) {
        val n = real.size
        val outReal = DoubleArray(n)
        val outImag = DoubleArray(n)
        for (k in 0 until n) {
            var sumReal = 0.0
            var sumImag = 0.0
            for (t in 0 until n) {
                val angle = 2 * PI * ((t.toLong() * k) % n) / n
                sumReal += real[t] * cos(angle) + imag[t] * sin(angle)
                sumImag += -real[t] * sin(angle) + imag[t] * cos(angle)
            }
            outReal[k] = sumReal
            outImag[k] = sumImag
        }
        outReal.copyInto(real)
        outImag.copyInto(imag)
    }
}
