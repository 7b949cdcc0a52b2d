/*
 * Acts once the Envoy's tariff has been fetched. A match with the repo's tariff marks the tariff
 * status updated, logs an event and reports success to the listener. A mismatch asks the user,
 * through a dialog that can't be dismissed without a choice, whether to upgrade.
 */
package com.dalvaza.installer.repository

import android.content.Context
import android.view.WindowManager
import androidx.appcompat.app.AlertDialog
import com.dalvaza.installer.ITKApplication
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.DalvazaEventParam
import com.dalvaza.installer.model.data.TariffRequest
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import com.dalvaza.installer.utils.DalvazaEventManager
import unnamed.TariffUpgradeDialogClickListener

class TariffUpgradeCallback(
    private val repo: EnvoyProvisionRepo,
    private val context: Context,
    private val callCompleteListener: CallCompleteListener<Any?>?,
) : CallCompleteListener<Any?> {

    override fun onComplete(b: Boolean?, o: Any?) {
        o as TariffRequest?
        if (repo.compareTariff(context, o?.tariff)) {
            DalvazaEventManager.getInstance(context)?.logEvent(
                "tariff_updated_to_envoy",
                DalvazaEventParam(status = "up-to-date")
            )
            repo.envoyProvision?.apply {
                tariffStatus?.apply {
                    errorCode = null
                    message = context.getString(R.string.updated)
                    updated = true
                }
            }

            callCompleteListener?.onComplete(true, null)
        } else {
            val yesClick = TariffUpgradeDialogClickListener(0, this)
            val noClick = TariffUpgradeDialogClickListener(1, this)

            // The dialog is built on the application's current context. If context is not an
            // ITKApplication or has no current context, no dialog appears and the listener is not
            // called here.
            val app = context as? ITKApplication
            app?.currentContext?.apply {
                val alert = AlertDialog.Builder(this).apply {
                    setTitle(R.string.alert)
                    setMessage(R.string.tariff_upgrade_confirmation_message)
                    setCancelable(false)
                    setNegativeButton(R.string.no, noClick)
                    setPositiveButton(R.string.yes, yesClick)
                }.create()

                try {
                    alert.show()
                } catch (e: WindowManager.BadTokenException) {
                    e.printStackTrace()
                    yesClick.onClick(alert, 0)
                }
            }
        }
    }
}
