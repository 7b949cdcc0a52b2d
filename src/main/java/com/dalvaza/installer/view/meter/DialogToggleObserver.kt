/*
 * Observes a LiveData value and reacts according to the index passed at construction. Index 0
 * opens a non-cancelable skip-wizard question on the activity. Index 1 passes the envoy connection
 * state to updateSelroBexStatus. Values that are not Boolean are ignored, as are other indexes.
 */
package com.dalvaza.installer.view.meter

import android.app.AlertDialog
import androidx.lifecycle.Observer
import com.dalvaza.installer.R
import unnamed.WizardChoiceListener

class DialogToggleObserver(
    private val index: Int,
    private val dorveRaConfigActivity: DorveRaConfigActivity
) : Observer<Any?> {

    override fun onChanged(t: Any?) {
        when (index) {
            0 -> (t as? Boolean)?.also { value ->
                if (value) {
                    // A dialog is built only when there is none or the stored one has closed, so
                    // repeated true values never stack dialogs; false does nothing and leaves an
                    // open dialog in place.
                    if (dorveRaConfigActivity.skipWizardDialog == null || dorveRaConfigActivity.skipWizardDialog?.isShowing == false) {
                        dorveRaConfigActivity.skipWizardDialog = dorveRaConfigActivity.run {
                            AlertDialog.Builder(this@run)
                                .setTitle(null as CharSequence?)
                                .setMessage(getString(R.string.do_you_want_to_follow_the_wizard_steps_to_enable_the_meter))
                                .setPositiveButton(
                                    getString(R.string.yes),
                                    WizardChoiceListener(0, this@run)
                                )
                                .setNegativeButton(
                                    getString(R.string.no_im_an_expert),
                                    WizardChoiceListener(1, this@run)
                                ).setCancelable(false)
                                .show()
                        }
                    }
                }
            }
            // Called for true and false alike, because updateSelroBexStatus handles both showing
            // and dismissing the disconnected state.
            1 -> (t as? Boolean)?.also { value ->
                dorveRaConfigActivity.updateSelroBexStatus(value)
            }
            else -> {}
        }
    }

}
