/*
 * Turns the progress and results of a push sync for one system into updates on the fragment's
 * screen. Each callback moves to the UI thread through the fragment's activity, and the update is
 * dropped if there is no activity. The companion functions toggle the toolbar's secondary loader,
 * show toasts or a retry dialog, and tell the optional listener whether the system counts as
 * synced.
 */
package com.dalvaza.installer.view.sitelisting

import androidx.collection.LongSparseArray
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.PCUSyncErrorResponse
import com.dalvaza.installer.model.remote.ErrorResponse
import com.dalvaza.installer.synchronization.ITKSyncPush
import com.dalvaza.installer.utils.DialogUtils
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.view.custom.MarkerInformationDialog
import android.content.DialogInterface

internal class SystemsListFragmentItkSyncPushListener(
  private val fragment: SystemsListFragment,
  private val listener: MarkerInformationDialog.OnSyncCompleteListener?,
  private val system: EnSystem?
) : ITKSyncPush.OnSyncListener {
  /**
   * Sync ended with nothing further to do. A null error response and one with an empty error list
   * are both reported as synced.
   */
  override fun onFinishWithouActions(errorResponse: ErrorResponse?) {
    fragment.activity?.runOnUiThread {
      finishWithoutActions(system, errorResponse, fragment, listener)
    }
  }

  override fun onFinish(
    newIds: LongSparseArray<Long>,
    errorResponse: ErrorResponse?,
    system: EnSystem?,
    serverError: PCUSyncErrorResponse?,
    shouldRetry: Boolean
  ) {
    // Only the system passed to this call is used. New ids, errors and the retry flag are not
    // read, and the result is always reported as not synced.
    fragment.activity?.runOnUiThread { finishSyncAndNotify(fragment, listener, system) }
  }

  override fun syncType(type: ITKSyncPush.SyncType) {
    fragment.activity?.runOnUiThread { showSyncingLoader(type, fragment) }
  }
  companion object {
    private fun finishWithoutActions(
      system: EnSystem?,
      errorResponse: ErrorResponse?,
      fragment: SystemsListFragment,
      listener: MarkerInformationDialog.OnSyncCompleteListener?
    ) {
      // Uses the constructor's system, not one from a callback, and a null system skips the flag.
      system?.isLocallyStored = true
      if (errorResponse != null) {
        // With errors present, a retry dialog is shown and "not synced" is reported at once,
        // without waiting for the user's choice.
        if (errorResponse.errors.isNotEmpty()) {
          DialogUtils.displayConfirmation(
            fragment.activity,
            errorResponse.getMessage(fragment.requireContext(), R.string.error_retry),
            { dialog, which ->
              confirmRetrySync(fragment, system, dialog, which)
            },
            null,
            fragment.getString(R.string.sync_error),
            fragment.getString(R.string.retry),
            fragment.getString(R.string.cancel)
          )
          listener?.onSyncComplete(system, false)
        } else {
          fragment.binding.tbHome.showSecondaryLoader(isShow = false)
          Utility.showToast(fragment.context, fragment.getString(R.string.system_synchronized))
          listener?.onSyncComplete(system, true)
        }
      } else {
        // Here the listener is told before the toast, the reverse of the branch above; both report
        // success.
        listener?.onSyncComplete(system, true)
        Utility.showToast(fragment.context, fragment.getString(R.string.system_synchronized))
      }
      // Reload the system list
      fragment.reloadWithOfflineStatus()
      // The list is reloaded and the loader hidden on every path, even where a branch already hid
      // it.
      fragment.binding.tbHome.showSecondaryLoader(isShow = false)
    }
    /**
     * Only update syncs show the loader; any other type leaves it as it is.
     */
    private fun showSyncingLoader(syncType: ITKSyncPush.SyncType, fragment: SystemsListFragment) {
      when (syncType) {
        ITKSyncPush.SyncType.SYNC_TYPE_UPDATE ->
          fragment.binding.tbHome.showSecondaryLoader(isShow = true)
        else -> {}
      }
    }
    private fun finishSyncAndNotify(
      fragment: SystemsListFragment,
      listener: MarkerInformationDialog.OnSyncCompleteListener?,
      system: EnSystem?
    ) {
      // The loader is hidden before the listener is told, so whatever it does next sees it gone.
      fragment.binding.tbHome.showSecondaryLoader(isShow = false)
      listener?.onSyncComplete(system, false)
    }
    private fun confirmRetrySync(
      fragment: SystemsListFragment,
      system: EnSystem?,
      dialog: DialogInterface,
      which: Int
    ) {
      // Retrying restarts sync through the fragment for the same system with no completion
      // listener; the dialog and button index are not used.
      fragment.checkEnchargesAndPerformSync(system, null)
    }
  }
}
