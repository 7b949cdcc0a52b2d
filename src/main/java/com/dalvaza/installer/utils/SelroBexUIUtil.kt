/*
 * Helpers that decide Envoy firmware-update UI state: whether a reboot or Enlighten update window
 * is still open, whether updates may go through Enlighten, and which progress stage a task text
 * maps to. canEnableConnectButton reads a stored start time from PreferencesManager. During a
 * reboot it arms a shared one-shot CountDownTimer that clears that time and calls back when the
 * window ends, and stopEnvoyRebootTimer cancels that timer. Timeouts come from ITKAppConfig, with
 * built-in fallbacks.
 */
package com.dalvaza.installer.utils

import android.content.Context
import android.os.CountDownTimer

import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.EnvoyInfoFromEnlighten
import com.dalvaza.installer.model.data.ITKAppConfig
import com.dalvaza.installer.model.local.preference.PreferencesManager

import timber.log.Timber

object SelroBexUIUtil {

    private var envoyRebootTimer: CountDownTimer? = null

    /**
     * maxUpdateTime is in seconds. With 600 and a start 100,000 ms ago, the difference is below
     * 600,000, so this returns true; a missing or zero start means no reboot.
     */
    fun isEnvoyRebooting(startTime: Long?, maxUpdateTime: Int?): Boolean {
        if (startTime == null || startTime == 0L) return false
        val timeDiff = System.currentTimeMillis().minus(startTime)
        return maxUpdateTime != null && timeDiff < (maxUpdateTime * 1000)
    }


    fun isEnvoyNetworkConnectedNonAPmode(nonApModeInfoUI: EnvoyInfoFromEnlighten?): Boolean {
        val isConnected = nonApModeInfoUI?.connectionDetails?.let {
            it.wifi || it.ethernet || it.cellular
        } ?: false
        Timber.i("isEnvoyNetworkConnected [non ap mode] : $isConnected")
        return isConnected
    }


    /**
     * True when Wi-Fi or Ethernet is up without cellular. With cellular also up, the software
     * version must be at or above 05.00.00, compared as strings, so 05.01.00 passes and 04.10.00
     * fails.
     */
    fun shouldUpdateViaEnlightenNonAPMode(nonApModeInfoUI: EnvoyInfoFromEnlighten?): Boolean {
        nonApModeInfoUI?.let {
            val canUpdateViaEnlighten =
                (!it.envoySwVersion.isNullOrEmpty() && it.envoySwVersion.compareTo("05.00.00") >= 0)
            val isEnvoyConnected = it.connectionDetails?.let { it.wifi || it.ethernet } ?: false
            val isCellularConnected = it.connectionDetails?.cellular == true

            if (isEnvoyConnected && !isCellularConnected) {
                return true
            } else if (isEnvoyConnected && isCellularConnected) {
                if (canUpdateViaEnlighten) {
                    return true
                } else {
                    return false
                }
            } else {
                return false
            }
        } ?: kotlin.run {
            return false
        }
    }

    /**
     * Here maxUpdateTime is in minutes: with 45 the window is 2,700,000 ms. A missing start time
     * or limit counts as expired.
     */
    fun isUpdateViaEnlightenProgressTimeExpired(
        startTime: Long?,
        maxUpdateTime: Int?
    ): Boolean {
        if (startTime == null || startTime == 0L) return true
        val timeDiff = System.currentTimeMillis().minus(startTime)
        Timber.i("time diff ${timeDiff}")
        return maxUpdateTime == null || timeDiff > maxUpdateTime * 60 * 1000
    }


    fun canEnableConnectButton(
        context: Context?, system: EnSystem?, enableConnectButton: () -> Unit
    ): Boolean {
        // Several envoys, or none known, skip the reboot check and allow the button.
        if (system == null || system.envoys == null || system.envoys!!.size > 1)
            return true
        val serialNumber = system.envoys?.getOrNull(0)?.serialNumber ?: return true
        val startTime =
            PreferencesManager.getInstance(context)?.getFirmwareUpdateViaITKStartTime(serialNumber)
                ?: 0L
        val maxUpdateTime = getRebootTimeTaken(context)
        if (startTime != 0L && isEnvoyRebooting(startTime, maxUpdateTime)) {
            val timeDiff = System.currentTimeMillis().minus(startTime)
            val timeLeft = maxUpdateTime * 1000L
            // Remaining wait: with a 600 s timeout and 100,000 ms elapsed, delta is 500,000 ms,
            // floored at zero.
            val delta = if (timeDiff > timeLeft) 0L else (timeLeft - timeDiff)
            // The interval equals the total, so the timer acts only as a delay until onFinish
            // clears the stored start time and re-enables the button.
            envoyRebootTimer = object : CountDownTimer(delta, delta) {
                override fun onTick(millisUntilFinished: Long) {}

                override fun onFinish() {
                    PreferencesManager.getInstance(context)
                        ?.clearFirmwareUpdateViaITKStartTime(serialNumber)
                    enableConnectButton()
                }
            }
            envoyRebootTimer?.start()
            return false
        } else {
            return true
        }
    }

    fun getSoftwareUpdateStage(context: Context, currentTask: String?): Pair<Int, String> {
        var stageValue = 0
        if (currentTask != null) {
            // Exact matches against localized task strings pick stages 1 to 3; the literal
            // ENVOY_RESTARTING gives 4 and anything else gives 0.
            stageValue = when (currentTask) {
                context.getString(R.string.initiating_firmware_upgrade),
                context.getString(R.string.uploading_base_files),
                context.getString(R.string.base_upgrade_initiated),
                context.getString(R.string.uploading_image_files) -> 1
                context.getString(R.string.updating_firmware) -> 2
                context.getString(R.string.restarting_envoy) -> 3
                "ENVOY_RESTARTING" -> 4
                else -> 0

            }
            // Any task that merely contains an upload phrase is forced to stage 1, overriding the
            // exact match.
            if (currentTask.contains(context.getString(R.string.uploading_files))
                || currentTask.contains(context.getString(R.string.uploading_base_files))
                || currentTask.contains(context.getString(R.string.uploading_pkg_files))
            ) {
                stageValue = 1
            }
        }
        // A null task yields stage 0 with empty text.
        return currentTask?.let {
            Pair(stageValue, it)
        } ?: kotlin.run {
            Pair(0, "")
        }
    }


    fun stopEnvoyRebootTimer() {
        envoyRebootTimer?.cancel()
    }

    fun getRebootTimeTaken(context: Context?): Int {
        // Falls back to 600 when there is no context or the config value is null.
        return (context?.let { ITKAppConfig.createInstance(it)?.envoySuccessUpdateTimeouTimeSecond } ?: 600)
    }

    fun getUpdateTimeTakenEnlighten(context: Context?): Int {
        // Same pattern, with a fallback of 45.
        return (context?.let { ITKAppConfig.createInstance(it)?.envoyUpdateEnlightenTime } ?: 45)
    }

    fun getUpdateTimeTakenITK(context: Context?) : Int {
        // Same pattern, with a fallback of 30.
        return (context?.let { ITKAppConfig.createInstance(it)?.envoyUpdateItkTime } ?: 30)
    }
}
