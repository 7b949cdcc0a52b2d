package com.belritra.datacapture.core

import kotlin.math.abs
import kotlin.math.sqrt

/**
 * Tracks image sharpness across frames by computing Sobel gradient magnitude on the Y (luma)
 * plane and watching for sustained drops in it.
 *
 * Call [analyze] once per frame with the Y plane buffer. It returns `true` when a confirmed
 * sharpness dip is reported (a cooldown prevents rapid repeated triggers).
 */
internal class SharpnessAnalyzer {

    /** EMA of the raw average Y gradient across the frame. */
    private var smoothedSharpness = 0

    /**
     * Index of the current frame; incremented only after the frame's evaluation has finished.
     */
    private var frameCount = 0
    // Frame number at which the previous sample was evaluated.
    private var lastFrameCount = 0
    /**
     * Unrounded-in-spirit EMA of per-frame sharpness, used only to measure how far a frame
     * deviates from recent history.
     */
    private var smoothedValue = 0
    /**
     * Sharpness of the previous evaluated frame; a drop means the current value is below this.
     */
    private var lastValue = 0
    // Consecutive drop frames so far.
    private var streak = 0
    // Frame number of the last trigger; blocks new triggers for the following 12 frames.
    private var cooldownStart = 0
    // Set when sharpness falls below 50 after a streak of drops, cleared when a trigger is reported.
    private var detected = false

    /**
     * Returns true when a trigger is allowed, not when a cooldown is running. It returns false for
     * the first four frames (frameCount 0..3) and for 12 frames after cooldownStart. Zero in
     * cooldownStart means no cooldown.
     */
    private fun isCooldownActive(): Boolean {
        val isCooldownExpired = frameCount > 3
        if (cooldownStart > 0) {
            if (frameCount < cooldownStart + 12) return false
            cooldownStart = 0
        }
        return isCooldownExpired
    }

    private fun evaluateSharpness(sharpness: Int): Boolean {
        // Single EMA for dampening individual frame spikes.
        val smoothingFactor = 4
        // Integer EMA with weight 1/4 on the new frame. Example: smoothed 100, sharpness 60 gives
        // (300 + 60) / 4 = 90.
        smoothedValue = ((smoothedValue * (smoothingFactor - 1) + sharpness) / smoothingFactor + 0.5).toInt()

        val absDiff = abs(smoothedValue - sharpness)
        val absDiffFrames = abs(sharpness - lastValue)
        // Deviation from the smoothed value relative to the frame-to-frame change.
        val relDiffFrame = if (absDiffFrames > 0) absDiff.toFloat() / absDiffFrames else 0f

        // Short-circuit: while triggering is blocked the block is skipped, so streak and detected
        // keep their values through the cooldown.
        val triggered = isCooldownActive() && {
            // Enter (gated by cooldown): streak of real drops.
            if (sharpness < lastValue && lastFrameCount == frameCount - 1) {
                if (streak == 0 && relDiffFrame > 0.6f) {
                    streak++ // first drop with steep slope fast-forwards streak
                }
                streak++
            } else {
                streak = 0 // flat or rising — reset
            }
            var didExit = false
            // Three consecutive drops, or an earlier detection, arm the check below.
            if (streak > 2 || detected) {
                if (sharpness < 50) {
                    streak = 0
                    if (detected) {
                        // Exit: report the dip and start the cooldown.
                        if (sharpness < 70 && lastValue > 40) {
                            detected = false
                            cooldownStart = frameCount
                            didExit = true
                        }
                    } else {
                        detected = true
                    }
                }
            }
            // True only on the frame where a detected dip is reported and the cooldown starts.
            didExit
        }()

        lastFrameCount = frameCount
        lastValue = sharpness

        return triggered
    }

    /**
     * Analyzes a Y-plane luminance buffer and updates internal state.
     *
     * @param yBuffer  the raw Y component as unsigned bytes
     * @param width    image width in pixels
     * @param height   image height in pixels
     * @return `true` if a sharpness dip was reported this frame
     */
    fun analyze(yBuffer: ByteArray, width: Int, height: Int): Boolean {
        // width and height must both be at least 2, and yBuffer must hold width * height bytes.
        // With a dimension of 1 the divisor below is 0 and the division throws.
        val xMax = width - 1
        val yMax = height - 1
        val totalX = xMax
        val totalY = yMax

        var sharpness = 0

        // Sobel 3×3 kernels over all interior pixels
        for (x in 1 until totalX) {
            for (y in 1 until totalY) {
                // Read 3×3 neighbourhood (center + 8 neighbours)
                val ym1xm1 = yBuffer[(y - 1) * width + (x - 1)].toInt() and 0xFF
                val ym1x = yBuffer[(y - 1) * width + x].toInt() and 0xFF
                val ym1xp1 = yBuffer[(y - 1) * width + (x + 1)].toInt() and 0xFF
                val yxm1 = yBuffer[y * width + (x - 1)].toInt() and 0xFF
                val yx = yBuffer[y * width + x].toInt() and 0xFF
                val yxp1 = yBuffer[y * width + (x + 1)].toInt() and 0xFF
                val yp1xm1 = yBuffer[(y + 1) * width + (x - 1)].toInt() and 0xFF
                val yp1x = yBuffer[(y + 1) * width + x].toInt() and 0xFF
                val yp1xp1 = yBuffer[(y + 1) * width + (x + 1)].toInt() and 0xFF

                // Gradient responses of the two kernels
                val sobelX = sobelX0 * ym1xm1 + sobelX1 * ym1x + sobelX2 * ym1xp1 +
                        sobelX3 * yxm1 + sobelX4 * yx + sobelX5 * yxp1 +
                        sobelX6 * yp1xm1 + sobelX7 * yp1x + sobelX8 * yp1xp1

                val sobelY = sobelY0 * ym1xm1 + sobelY1 * ym1x + sobelY2 * ym1xp1 +
                        sobelY3 * yxm1 + sobelY4 * yx + sobelY5 * yxp1 +
                        sobelY6 * yp1xm1 + sobelY7 * yp1x + sobelY8 * yp1xp1

                // Each kernel response is within ±1020 for 8-bit input, so the magnitude is at
                // most about 1443.
                val magnitude = sqrt((sobelX * sobelX + sobelY * sobelY).toFloat())
                sharpness += (magnitude + 0.5f).toInt()
            }
        }

        // Averages the summed magnitudes over (width - 1) * (height - 1).
        sharpness = (sharpness / (totalX * totalY) + 0.5f).toInt()

        // Dampening filter w/strong bias toward history
        val smoothingFactor = 10
        smoothedSharpness = ((smoothedSharpness * (smoothingFactor - 1) + sharpness) / smoothingFactor + 0.5).toInt()

        // Post-filtering by analyzing sharpness changes
        val isDipDetected = evaluateSharpness(sharpness)

        // Incremented after evaluateSharpness so that call sees this frame's index.
        frameCount++
        return isDipDetected
    }


    companion object {
        private val sobelX0 = -1
        private val sobelX1 = -2
        private val sobelX2 = -1
        private val sobelX3 = 0
        private val sobelX4 = 0
        private val sobelX5 = 0
        private val sobelX6 = 1
        private val sobelX7 = 2
        private val sobelX8 = 1

        private val sobelY0 = -1
        private val sobelY1 = 0
        private val sobelY2 = 1
        private val sobelY3 = -2
        private val sobelY4 = 0
        private val sobelY5 = 2
        private val sobelY6 = -1
        private val sobelY7 = 0
        private val sobelY8 = 1
    }
}
