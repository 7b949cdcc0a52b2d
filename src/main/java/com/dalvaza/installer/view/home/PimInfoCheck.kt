/*
 * Shows a relaunch-required snackbar when no PIM info is stored, and sets the snackbar-in-progress
 * flag until the user presses OK.
 */
package com.dalvaza.installer.view.home

import com.dalvaza.installer.R
import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.utils.Utility
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

private suspend fun MainActivity.checkPimInfo(currentCoroutineScope: CoroutineScope) {
    val pimInfoDao = DatabaseHelper.getInstance(this).pimInfoDao()
    val list = pimInfoDao.getPIMInfo()
    // A missing or empty PIM info list asks the user to relaunch the app
    if ((list?.size ?: 0) == 0) {
        // Views must be touched on the main thread, so the snackbar is launched on
        // Dispatchers.Main in the given scope, and this function does not wait for it.
        currentCoroutineScope.launch(Dispatchers.Main) {
            setSnackBarInProgress(true)
            Utility.showSnackBarWithButton(
                binding.root, getString(R.string.app_relaunch_required_error_message),
                buttonText = getString(R.string.ok),
                positiveBtnCallBack = {
                    setSnackBarInProgress(false)
                }
            )
        }
    }
}
