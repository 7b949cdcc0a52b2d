/*
 * Dismisses the loading dialog first and then runs the canProceed callback, so the next step
 * starts only after the dialog has been closed.
 */
package com.dalvaza.installer.view.systems.selrobex

import com.dalvaza.installer.utils.ui.dialog.LoadingDialogFragment
import timber.log.Timber

internal class DismissLoadingAndProceed(
    private val loadingDialog: LoadingDialogFragment,
    private val canProceed: () -> Unit
) : () -> Unit {
    override fun invoke() {
        Timber.i("dismiss grid profile preparing progress..")
        loadingDialog.dismiss()
        canProceed()
    }
}
