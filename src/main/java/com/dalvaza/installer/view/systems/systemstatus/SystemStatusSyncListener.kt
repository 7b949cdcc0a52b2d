/*
 * Drives the system status fragment through an ITKSyncPush sync: syncType turns on progress
 * indicators, and onFinish or onFinishWithouActions turns them off and sends the
 * SYSTEM_SYNC_COMPLETED local broadcast. Each callback does its work inside runOnUiThread on the
 * fragment's activity, so none of that work runs once the fragment has no activity. onFinish
 * refreshes the cached site and the fragment's system, possibly under a new id, then runs the
 * compliance check or routes errors to handleIQ8Error, handleIQ8DError or a retry dialog. The
 * fragment's isSyncInProgress flag is set for update syncs and cleared by both finish callbacks.
 */
package com.dalvaza.installer.view.systems.systemstatus

import android.content.Context
import android.content.Intent
import androidx.collection.LongSparseArray
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.PCUSyncErrorResponse
import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.model.remote.ErrorResponse
import com.dalvaza.installer.synchronization.ITKSyncPush
import com.dalvaza.installer.utils.Constants
import com.dalvaza.installer.utils.DatabaseUtil
import com.dalvaza.installer.utils.DialogUtils
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.device.IQ8DUtils
import com.dalvaza.installer.utils.extensions.toJson
import com.dalvaza.installer.utils.service.SiteDataManager
import com.dalvaza.installer.view.custom.ErrorDialogFragment
import com.dalvaza.installer.view.home.MainActivity
import com.dalvaza.installer.view.systems.ixrolia.IxroLiaFragment
import timber.log.Timber

/**
 * mSystem is the fallback when the sync returns no system; synchronised is only handed back to
 * synchronizeIfRequired when the user retries from the error dialog.
 */
internal class SystemStatusSyncListener(
    private val fragment: SystemStatusFragment,
    private val context: Context,
    private val mSystem: EnSystem,
    private val synchronised: Boolean
) : ITKSyncPush.OnSyncListener {

    override fun onFinish(
        newIds: LongSparseArray<Long>,
        errorResponse: ErrorResponse?,
        systemFromSync: EnSystem?,
        serverError: PCUSyncErrorResponse?,
        shouldRetry: Boolean
    ) {
        // Prefers the system returned by the sync, so every later step uses the synced copy when
        // there is one.
        val system: EnSystem = systemFromSync ?: mSystem
        fragment.activity?.runOnUiThread {
            val response = errorResponse
            SiteDataManager.getInstance().refreshSite(system)
            val site = SiteDataManager.getInstance().site

            // The local database is updated only when a site exists, the fragment still has a view
            // and the error response is present with an empty errors list; a null response skips
            // it.
            if (site != null && response != null && fragment.view != null) {
                if (response.errors.isEmpty()) {
                    DatabaseUtil.updateLocalDatabase(
                        context,
                        site, DatabaseHelper.getInstance(context)
                    )
                }
            }

            // Queued on the fragment's handler rather than run inline, and queued on every outcome
            // of the sync.
            fragment.handler.post(fragment.ensembleEnvoyReplacementDialogRunnable)
            val systemId = system.systemId
            // newIds is keyed by the current system id; on a hit the fragment adopts the mapped
            // value as its systemId and reloads that system, e.g. an entry 5 -> 42 makes it load
            // system 42.
            if (newIds.containsKey(systemId)) {
                fragment.refreshDevicesScreen(system)
                newIds.get(systemId)?.let {
                    fragment.systemId = it
                    // If no local system exists for the new id, run is skipped and the view model
                    // is not refreshed.
                    fragment.viewModel.getSystemLocally(it, DatabaseHelper.getInstance(context))?.run {
                        fragment.viewModel.refreshSystemLocally(this)
                    }
                }
            } else {
                fragment.viewModel.refreshSystemLocally(system)
            }

            // The progress dialog is hidden unless the active tab is showing IxroLiaFragment, in
            // which case this call is skipped.
            val activeFragment = (fragment.activity as? MainActivity)?.activeTab?.fragment?.activeFragment
            if (activeFragment !is IxroLiaFragment) DialogUtils.showDialog(
                fragment.activity, false
            )
            // Cleared on every finished sync, pairing with the set in syncType for update syncs.
            fragment.isSyncInProgress = false

            fragment.binding.tbSystemStatus.showSecondaryLoader(false)
            Timber.i("#ITKSync: Error message is $response")
            Timber.i(
                "#ITKSync: serverErrorError is ${serverError.toJson()}"
            )
            // Without an error response, or once the fragment has lost its view, only the
            // compliance check runs, with systemFromSync, which may be null.
            if (response == null || fragment.view == null) {
                fragment.viewModel.checkIQAndIGCompliance(context, systemFromSync)
            } else {
                // If there is a error which has to be only toasted
                response.nonBlockingToastError?.takeIf {
                    it.isNotEmpty()
                }?.let {
                    Utility.showToast(fragment.activity, it)
                }

                // An empty errors list counts as success: any non-blocking toast has already been
                // shown and the compliance check follows.
                if (response.errors.isEmpty()) {
                    fragment.viewModel.checkIQAndIGCompliance(context, systemFromSync)
                } else {
                    // Error handlers and dialogs appear only while the fragment is on top;
                    // otherwise the errors are dropped apart from the toast above.
                    if (fragment.isFragmentOnTop()) {
                        val invalidDeviceSerialList = ArrayList<String>()
                        if (serverError?.invalidDevicesList != null) {
                            val deviceList = serverError.invalidDevicesList
                            // Collects serials of devices whose isValid is exactly false; a null
                            // isValid or a null serial is skipped.
                            deviceList.filter { it.isValid == false }.forEach {
                                it.serialNum?.let {
                                    invalidDeviceSerialList.add(it)
                                }
                            }
                        }
                        // A code in MI_ERROR_RANGE with a non-empty message goes to the
                        // device-specific handlers; a code in that range but in neither sub-range
                        // only stops the pull-to-refresh spinner.
                        if (serverError != null
                            && serverError.message.isNullOrEmpty().not()
                            && Constants.MI_ERROR_RANGE.contains(serverError.errorCode)
                        ) {
                            fragment.binding.layoutPullToRefresh.setRefreshing(false)
                            if (Constants.MI_IQ8_RANGE.contains(serverError.errorCode)) {
                                Timber.i(
                                    "#ITKSync: " +
                                            "During Pop up: IQ8 ErrorCode (${serverError.errorCode})"
                                )
                                // Falls back to ERROR_CODE_38's code when serverError.errorCode is
                                // null.
                                fragment.handleIQ8Error(
                                    serverError.errorCode ?: Constants.IQ8ErrorCode.ERROR_CODE_38.errorCode,
                                    invalidDeviceSerialList,
                                    system
                                )
                            } else if (Constants.MI_IQ8D_RANGE.contains(serverError.errorCode)) {
                                Timber.i(
                                    "#ITKSync: " +
                                            "During Pop up: IQ8D ErrorCode (${serverError.errorCode})"
                                )
                                // checkEnvoyStatus is called here only so its result is logged.
                                Timber.i(
                                    "#ITKSync: " + "checkEnvoyStatus (${
                                        IQ8DUtils.checkEnvoyStatus(
                                            system
                                        )
                                    })"
                                )
                                fragment.handleIQ8DError(serverError, system, invalidDeviceSerialList)
                            }
                        } else {
                            // Every other error, including a missing serverError or an empty
                            // message, hides the progress dialog and shows a sync error dialog
                            // whose text comes from response.getMessage with R.string.error_retry.
                            fragment.binding.layoutPullToRefresh.setRefreshing(false)
                            DialogUtils.showDialog(fragment.activity, false)
                            Timber.i(
                                "#ITKSync: " +
                                        "showErrorDialog : ${
                                            response.getMessage(
                                                context,
                                                R.string.error_retry
                                            )
                                        }"
                            )
                            Timber.i("#ITKSync: shouldRetry : $shouldRetry")
                            DialogUtils.showErrorDialog(
                                context.getString(R.string.sync_error),
                                response.getMessage(context, R.string.error_retry),
                                positiveButtonText = context.getString(R.string.ok),
                                positiveClickListener = object : ErrorDialogFragment.PositiveClickListener {
                                    override fun onPositiveButtonClicked() {
                                        serverError?.let {
                                            // A retry happens only when serverError exists, its
                                            // code is not 422 and the sync reported shouldRetry;
                                            // with a null serverError the OK button does nothing
                                            // here.
                                            if (it.errorCode != 422 && shouldRetry) {
                                                fragment.synchronizeIfRequired(system, synchronised)
                                            }
                                        }
                                    }
                                },
                                fragmentManager = fragment.activity?.supportFragmentManager
                            )
                        }
                    }
                }
            }
            // Sent on every outcome after the fragment has been updated, but only when the
            // activity was present to run this block.
            LocalBroadcastManager.getInstance(context)
                .sendBroadcast(Intent("SYSTEM_SYNC_COMPLETED"))
        }
    }

    override fun syncType(type: ITKSyncPush.SyncType) {
        fragment.activity?.runOnUiThread {
            // Update syncs only show the toolbar's secondary loader and mark the sync in progress;
            // create syncs show the synchronizing dialog instead, and only while the fragment is
            // on top.
            when (type) {
                ITKSyncPush.SyncType.SYNC_TYPE_UPDATE -> {
                    fragment.isSyncInProgress = true
                    fragment.binding.tbSystemStatus.showSecondaryLoader(true)
                }

                ITKSyncPush.SyncType.SYNC_TYPE_CREATE -> {
                    if (fragment.isFragmentOnTop()) {
                        DialogUtils.showDialog(
                            fragment.activity, true, context.getString(R.string.synchronizing)
                        )
                    }
                }

                else -> {
                    //No implementation needed as of now
                }
            }
        }
    }

    /**
     * Ends a sync that finished without actions: it resets the same state as onFinish, toasts that
     * the system is already synchronized and still sends SYSTEM_SYNC_COMPLETED; errorResponse is
     * not read.
     */
    override fun onFinishWithouActions(errorResponse: ErrorResponse?) {
        fragment.activity?.runOnUiThread {
            fragment.isSyncInProgress = false
            fragment.binding.tbSystemStatus.showSecondaryLoader(false)
            DialogUtils.showDialog(fragment.activity, false)
            Utility.showToast(context, context.getString(R.string.system_already_synchronized))
            LocalBroadcastManager.getInstance(context)
                .sendBroadcast(Intent("SYSTEM_SYNC_COMPLETED"))
        }
    }
}
