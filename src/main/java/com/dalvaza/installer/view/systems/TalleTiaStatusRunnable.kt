/*
 * Checks the power line scan state for a fragment's system and reacts once each time it runs;
 * ViewStateObserver posts it after a delay. If a scan for this system is running, it either
 * reopens the scan dialog or hides it and requests scan status over a local broadcast. If the scan
 * has finished, it sends the same status request. Nothing happens while PLSService is tracking a
 * different system.
 */
package com.dalvaza.installer.view.systems

import com.dalvaza.installer.view.systems.daltenor.DeviceAndArrayFragment

import android.content.Context
import android.content.Intent
import android.os.Parcelable

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.dalvaza.installer.R
import com.dalvaza.installer.utils.talletia.PLSService
import com.dalvaza.installer.utils.talletia.PLSStatus

import timber.log.Timber

class TalleTiaStatusRunnable(private val fragment: DeviceAndArrayFragment) : Runnable {
    override fun run() {
        Timber.i("PLSService.isScanProgress ==> ${PLSService.isScanProgress}" + "scanDuration : ${fragment.scanDuration}")
        // Both the in-progress branch and the finished branch need PLSService to be tracking this
        // fragment's system.
        if (PLSService.currentSystem == fragment.system?.systemId) {
            if (PLSService.isScanProgress.value == true) {
                // When openPLSDialog is set, the full dialog is shown again. The flag is cleared
                // before launching, so later runs take the broadcast path unless it is set again.
                if (!fragment.openPLSDialog) {
                    // The mode 0 ViewStateObserver checks dialogHidden before posting the
                    // scan-complete status to the adapter.
                    fragment.dialogHidden = true
                    val data = HashMap<String, Any>()
                    data["EN_SYSTEM"] = fragment.system.toString()
                    fragment.updatePLSStatusListener(true)
                    val context: Context? = fragment.context
                    val intentName = PLSStatus.GET_SCAN_STATUS.name
                    // The request goes out only while the fragment still has a context. The intent
                    // action is the name of the GET_SCAN_STATUS enum constant.
                    context?.let {
                        val localIntent = Intent(intentName)
                        for (item in data.entries) {
                            val keyString = item.key
                            val value = item.value
                            // Only Parcelable and String values are copied into the intent. The
                            // EN_SYSTEM value is always a String, because toString() gives a
                            // string even for a null system.
                            if (value is Parcelable) {
                                localIntent.putExtra((keyString), value)
                            } else if (value is String) {
                                localIntent.putExtra(keyString, value)
                            }
                        }
                        LocalBroadcastManager.getInstance(it).sendBroadcast(localIntent)
                    }
                } else {
                    fragment.openPLSDialog = false
                    fragment.system?.let { fragment.launchPLSInitDialog(it) }
                }
            } else if (PLSService.currentSystem == fragment.system?.systemId && fragment.scanDuration == "(" + fragment.getString(R.string.scan_complete) + ")") {
                Timber.i("View Details after scan complete from system status screen banner")
                val data = HashMap<String, Any>()
                data["EN_SYSTEM"] = fragment.system.toString()
                fragment.updatePLSStatusListener(true)
                val context: Context? = fragment.context
                val intentName = PLSStatus.GET_SCAN_STATUS.name
                context?.let {
                    val localIntent = Intent(intentName)
                    for (item in data.entries) {
                        val keyString = item.key
                        val value = item.value
                        if (value is Parcelable) {
                            localIntent.putExtra((keyString), value)
                        } else if (value is String) {
                            localIntent.putExtra(keyString, value)
                        }
                    }
                    LocalBroadcastManager.getInstance(it)
                        .sendBroadcast(localIntent)
                }
            }
        }
    }
}
