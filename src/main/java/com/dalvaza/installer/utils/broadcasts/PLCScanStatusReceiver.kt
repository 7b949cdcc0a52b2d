/*
 * Routes scan broadcasts to an EnvoyDetailsFragment held through a weak reference. It drops a
 * broadcast when the fragment is gone or detached, when the context or intent is null, or when
 * EnvoyHelper reports no AP-mode connection. The intent action is matched against PLSStatus and
 * PLSAction constant names, and JSON extras are parsed into ScanningStatus through the shared Gson
 * instance. In most branches the fragment's dialogHidden flag picks the path: while it is false, a
 * system goes to checkTalleTiaStatus; while it is true, a string resource or the extra's text goes
 * to updatePLSStatusToUi.
 */
package com.dalvaza.installer.utils.broadcasts

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.dalvaza.installer.R
import com.dalvaza.installer.model.remote.ServerHelper
import com.dalvaza.installer.utils.EnvoyHelper
import com.dalvaza.installer.utils.talletia.PLSAction
import com.dalvaza.installer.utils.talletia.PLSStatus
import com.dalvaza.installer.utils.talletia.ScanningStatus
import com.dalvaza.installer.view.systems.PowerScanRepo
import com.dalvaza.installer.view.systems.daltenor.envoy.EnvoyDetailsFragment

import java.lang.ref.WeakReference

import timber.log.Timber

/**
 * Because the fragment is held weakly, a collected fragment or a null reference makes every later
 * broadcast return early without touching the UI.
 */
class PLCScanStatusReceiver(private val self: WeakReference<EnvoyDetailsFragment>?) :
    BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        val fragmentInstance = self?.get()

        // Ignore broadcasts once the fragment is detached
        if (fragmentInstance != null && !fragmentInstance.isAdded) {
            return
        }

        Timber.i("Received : intent PLCScanStatusReceiver")
        // The detached check above runs before this one, so a detached fragment returns without
        // even logging.
        if (fragmentInstance == null || context == null || intent == null) return
        if (!EnvoyHelper.isConnectedViaAPMode(context)) return

        // Actions are compared by enum name, so a sender must set the action to the constant's
        // exact name string.
        if (intent.action == PLSStatus.INIT.name) {
            fragmentInstance.updatePLSStatusListener(false)
            // Gson returns null for a null JSON string, which is why enSystem is read through a
            // safe call below.
            val scanningStatus = ServerHelper.gson.fromJson(
                intent.getStringExtra(PLSStatus.SCAN_STATUS.name),
                ScanningStatus::class.java
            )
            if (!fragmentInstance.dialogHidden) {
                fragmentInstance.updatePLSStatusListener(false)
                fragmentInstance.checkTalleTiaStatus(scanningStatus?.enSystem)
            }
        } else if (intent.action == PLSStatus.SCANNING.name) {
            val result = intent.getStringExtra(PLSStatus.SCAN_STATUS.name)
            if (result != null) {
                val scanResponse = ServerHelper.gson.fromJson(
                    result,
                    ScanningStatus::class.java
                )
                // Only a countdown of exactly zero counts as finished: timeCounter 0 shows
                // scan_complete, while 3 shows nothing.
                if (scanResponse != null && scanResponse.timeCounter == 0) {
                    fragmentInstance.updatePLSStatusToUi(fragmentInstance.getString(R.string.scan_complete))
                }
            }
        } else if (intent.action == PLSAction.STATUS_CODE.name) {
            // The extra must be exactly the name of a ScanStatusCodes constant, since valueOf
            // throws for any other string.
            if (fragmentInstance.dialogHidden) {
                val scanStatusCode =
                    PowerScanRepo.ScanStatusCodes.valueOf(
                        intent.getStringExtra(PLSAction.STATUS_CODE.name) ?: ""
                    )

                // Every status code other than SCAN_FINALISED is ignored here.
                if (scanStatusCode == PowerScanRepo.ScanStatusCodes.SCAN_FINALISED) {
                    fragmentInstance.updatePLSStatusToUi(fragmentInstance.getString(R.string.scan_complete), true)
                }
            }
        } else if (intent.action == PLSStatus.SCAN_COMPLETE.name) {
            if (!fragmentInstance.dialogHidden) {
                // This action carries no parsed status, so the fragment's own system is checked
                // instead.
                fragmentInstance.checkTalleTiaStatus(fragmentInstance.system)
            } else fragmentInstance.updatePLSStatusToUi(fragmentInstance.getString(R.string.scan_complete))
        } else if (intent.action != PLSStatus.SCAN_CLOSURE.name) {
            if (intent.action == PLSStatus.SCAN_STATUS.name) {
                val scanningStatus = ServerHelper.gson.fromJson(
                    intent.getStringExtra(PLSStatus.SCAN_STATUS.name),
                    ScanningStatus::class.java
                )
                if (!fragmentInstance.dialogHidden) {
                    fragmentInstance.checkTalleTiaStatus(scanningStatus?.enSystem)
                } else {
                    // With the dialog hidden, the parsed serviceStatus decides which text is
                    // shown.
                    when (scanningStatus.serviceStatus) {
                        PLSStatus.INIT -> scanningStatus.enSystem?.let {
                            fragmentInstance.launchPLSInitDialog(it)
                        }

                        PLSStatus.SCANNING -> {
                            // For example, timeCounter 4 with remainingMinutes 6 formats 6 into
                            // R.string.mins; if data or newDeviceScan is null, null is passed as
                            // the format argument.
                            if (scanningStatus.timeCounter > 0) {
                                fragmentInstance.updatePLSStatusToUi(
                                    fragmentInstance.getString(
                                        R.string.mins,
                                        scanningStatus.data?.newDeviceScan?.remainingMinutes,
                                    ),
                                )
                            }
                        }

                        PLSStatus.SCAN_COMPLETE -> {
                            fragmentInstance.updatePLSStatusToUi(
                                fragmentInstance.getString(R.string.scan_complete),
                            )
                        }

                        PLSStatus.SCAN_FAILED -> {
                            fragmentInstance.updatePLSStatusToUi(
                                fragmentInstance.getString(R.string.scan_failed),
                            )
                        }

                        else -> {
                            // Any other service status clears the text by passing null, with the
                            // flag set to true.
                            fragmentInstance.updatePLSStatusToUi(null, true)
                        }
                    }
                }
            } else if (intent.action == PLSStatus.SCAN_FAILED.name) {
                Timber.i("SCAN_FAILED called..")
                if (!fragmentInstance.dialogHidden) {
                    fragmentInstance.checkTalleTiaStatus(fragmentInstance.system)
                } else fragmentInstance.updatePLSStatusToUi(fragmentInstance.getString(R.string.scan_failed))

            } else if (intent.action == PLSAction.SCAN_TIMER.name) {
                Timber.i("SCAN_TIMER called..")
                if (!fragmentInstance.dialogHidden) {
                    fragmentInstance.checkTalleTiaStatus(fragmentInstance.system)
                } else {
                    // The timer text is passed through unchanged from the extra and may be null.
                    fragmentInstance.updatePLSStatusToUi(intent.getStringExtra(PLSAction.SCAN_TIMER.name))
                }
            }
        }
    }
}
