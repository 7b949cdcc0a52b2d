/*
 * Runs an envoy firmware upgrade as a service that is both started and bound. onStartCommand
 * builds an EnvoyUpgrade from the intent extras and starts it, passing this service along. Status
 * reports arrive at onStatusUpdate, which forwards them to the attached listener and then either
 * refreshes the foreground notification or stops the service. A bound client gets the instance
 * through FirmwareUpgradeBinder. It calls attach to get the current state at once and later
 * updates, and detach to stop receiving them. The companion flag records whether the service is
 * between its start and stop.
 */
package com.dalvaza.installer.utils.service

import android.app.Notification
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Binder
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import com.dalvaza.installer.R
import com.dalvaza.installer.firmwaredownload.FirmwareVersion
import com.dalvaza.installer.model.data.Error
import com.dalvaza.installer.model.data.envoy.PhysicalEnvoy
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.envoyupgrade.EnvoyUpgrade
import com.dalvaza.installer.utils.envoyupgrade.EnvoyUpgrade.UpgradeStatusListener
import com.dalvaza.installer.view.home.MainActivity
import timber.log.Timber

class FirmwareUpgradeService : Service(), UpgradeStatusListener {
    /**
     * Null until a start intent carries upgrade_version_info. Both upgradeStatus and attach read
     * it.
     */
    private var envoyUpgrade: EnvoyUpgrade? = null
    private val binder = FirmwareUpgradeBinder()
    /**
     * Only one listener is held at a time: attach replaces it and detach clears it.
     */
    private var statusUpdateListener: UpgradeStatusListener? = null

    /**
     * Pushes the current task and error right away, so a client binding mid-upgrade sees the state
     * without waiting. Both values are null when no upgrade exists.
     */
    fun attach(statusUpdateListener: UpgradeStatusListener?) {
        this.statusUpdateListener = statusUpdateListener
        if (statusUpdateListener != null) {
            statusUpdateListener.onStatusUpdate(envoyUpgrade?.currentTask, envoyUpgrade?.error)
        }
    }

    /**
     * The checks are ordered, so isUpdateRequested wins over isFileUploadInProgress. For example,
     * both true gives UPGRADE_STARTED.
     */
    val upgradeStatus: UpgradeStatus
        get() = if (envoyUpgrade == null) { // upgrade not started yet
            UpgradeStatus.UPGRADE_NOT_INITIATED
        } else if (envoyUpgrade!!.isUpdateRequested) { // upgrade request sent to envoy
            UpgradeStatus.UPGRADE_STARTED
        } else if (envoyUpgrade!!.isFileUploadInProgress) { // uploading firmware
            UpgradeStatus.FIRMWARE_UPLOADING
        } else {
            UpgradeStatus.UPGRADE_INITIATED
        }


    @Suppress("deprecation")
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {


        // Set even when no upgrade is created below. Only stopForegroundService clears it.
        IS_FIRMWARE_UPGRADE_SERVICE_RUNNING = true
        Timber.w("Service: FirmwareUpgradeService Started")
        val info: PhysicalEnvoy? = intent?.getParcelableExtra("envoy_info")
        val forceUpgrade: Boolean = intent?.getBooleanExtra("is_force_upgrade", false) ?: false
        val updateVersionInfo: FirmwareVersion? = intent?.getParcelableExtra("upgrade_version_info")



        Timber.w("BuildTime: ${updateVersionInfo?.buildTime}")

        // Without version info no upgrade runs, yet the service stays started and the flag stays
        // true.
        if (updateVersionInfo != null) {
            envoyUpgrade = EnvoyUpgrade(info, forceUpgrade, updateVersionInfo, this)
            envoyUpgrade!!.updateFirmware(this)
        }
        // The start mode is left to the platform default.
        return super.onStartCommand(intent, flags, startId)


    }

    override fun onBind(intent: Intent?): IBinder? {
        return binder
    }




    /* forwarding the status and stopping the service once the upgrade ends or times out */
    override fun onStatusUpdate(currentTask: String?, error: Error?) {
        statusUpdateListener?.onStatusUpdate(currentTask, error)

        // A null task or the timeout task ends the service, after the listener has already
        // received it. Any other task, even with a non-null error, only updates the notification.
        if (currentTask == "ENVOY_UPGRADE_STATUS_TIMEOUT" || currentTask == null) {
            val reason = error?.let {
                "error received : ${it.message}"
            } ?: run {
                "task finished"
            }
            Timber.i("Stopping the service as $reason")
            stopForegroundService()
        }else
            updateForegroundStatus(currentTask)


    }

    private fun updateForegroundStatus(currentTask: String) {
        Timber.w("Service: Notification")
        // FLAG_IMMUTABLE is added only from API 23, where the constant exists.
        val intentFlag = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        } else {
            PendingIntent.FLAG_UPDATE_CURRENT
        }
        val notificationIntent = Intent(this, MainActivity::class.java)
        val pendingIntent =
            PendingIntent.getActivity(this, 0, notificationIntent, intentFlag)

        // From API 29 the data-sync foreground type is declared. The fixed id 201 makes each call
        // update the same notification rather than add one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(
                201,
                getNotification(currentTask, pendingIntent),
                ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC
            )
        } else {
            startForeground(201, getNotification(currentTask, pendingIntent))
        }
    }

    fun stopForegroundService() {
        Timber.w("Service: FirmwareUpgradeService Stopped")
        IS_FIRMWARE_UPGRADE_SERVICE_RUNNING = false
        // Passing true removes the notification along with the foreground state.
        stopForeground(true)
        stopSelf()
    }

    fun detach() {
        statusUpdateListener = null
    }



    /**
     * Hands out the service instance itself, so a bound client calls attach, detach and
     * upgradeStatus directly.
     */
    inner class FirmwareUpgradeBinder : Binder() {
        val service: FirmwareUpgradeService
            get() = this@FirmwareUpgradeService
    }

    private fun getNotification(currentTask: String, pendingIntent: PendingIntent?): Notification {
        // Notification channels exist only from API 26. Below that an empty channel id is passed
        // to the builder.
        val channelId =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Utility.createNotificationChannel(
                    this,
                    getString(R.string.app_name),
                    "envoy_upgrade"
                )
            } else {

                ""
            }
        return NotificationCompat.Builder(this, channelId)
            .setContentTitle("Updating Envoy")
            .setContentText(currentTask)
            .setSmallIcon(R.mipmap.ic_launcher_round)
            .setContentIntent(pendingIntent)
            .build()
    }

    /**
     * Values derived by upgradeStatus from the state of the current EnvoyUpgrade.
     */
    enum class UpgradeStatus {
        UPGRADE_NOT_INITIATED,
        UPGRADE_INITIATED,
        FIRMWARE_UPLOADING, // uploading firmware
        UPGRADE_STARTED //sent request to envoy
    }

    companion object {
        /**
         * Other code can read it but only this class can write it.
         */
        var IS_FIRMWARE_UPGRADE_SERVICE_RUNNING: Boolean = false
            private set
    }
}
