/*
 * Dispatches a click by its `index` to one action on a `TariffAndStorageFragment`, passed in as
 * `target`, which every branch casts from `Any`. Branches 0 and 9 open the battery reserve screen.
 * Branches 1–3 switch the storage mode, either by pushing it to the Envoy or by saving it through
 * the fragment. Branch 4 launches the tariff editor behind the loading dialog kept in
 * `Utility.progresDialog`, and branch 5 opens the rates screen, after a confirmation if a tariff
 * is already set. Branches 6–8 collapse the battery storage section and redraw one mode row. All
 * state is read from and written to the fragment's fields, so the handler keeps nothing of its
 * own.
 */
package com.dalvaza.installer.view.rates

import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.Toast
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.StorageSettings
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.utils.TariffUtility
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.view.home.MainActivity
import com.google.android.material.textfield.TextInputLayout

/**
 * Click listener shared by the views of [TariffAndStorageFragment]; [index] selects the clicked view.
 */
class ClickHandler(val index: Int, val target:Any) : View.OnClickListener {
    /**
     * The clicked `view` is ignored and the action comes only from `index`; an index outside 0–9
     * matches no branch and does nothing. A `target` that is not a `TariffAndStorageFragment`
     * makes the first cast throw `ClassCastException`.
     */
    override fun onClick(view: View?) {
        when (index) {

            // Acts only when `isPrivileged` is exactly true, so a null system or a false flag
            // leaves the click silent. The reserve passed on defaults to 30 when no `reserved_soc`
            // is stored, and `toInt()` truncates, e.g. 45.7f becomes 45. A host activity that is
            // not `MainActivity` also results in nothing.
            0 -> {
                if ((target as TariffAndStorageFragment).currentSystem?.isPrivileged == true) {
                    (target.activity as? MainActivity)?.apply {
                        addFragment(
                            BatteryReserveFragment.newInstance(
                                target.currentSystem?.tariff?.storageSettings?.reserved_soc?.toInt()
                                    ?: 30
                            ), true, true
                        )
                    }
                }
            }

            // Selects the cost savings mode. With the phone connected to the Envoy, the mode is
            // applied to the in-memory tariff and sent at once; otherwise `saveBatteryConfigMode`
            // takes the mode string instead.
            1 -> {
                if ((target as TariffAndStorageFragment).currentSystem?.isPrivileged == true) {
                    if (target.viewModel?.isPhoneEnvoyConnected?.value == true) {
                        // A new `StorageSettings` replaces the old one but keeps its reserve, e.g.
                        // ("self-consumption", 20f) becomes ("cost_savings", 20f), or 30f when
                        // none was stored. If `tariff` is null the safe-call assignment does
                        // nothing and the `let` below skips the send.
                        target.currentSystem?.tariff?.storageSettings = StorageSettings(
                            "cost_savings",
                            target.currentSystem?.tariff?.storageSettings?.reserved_soc ?: 30f
                        )
                        // The provision popup flag is cleared before the send is started.
                        target.toShowProvisionPopup = false
                        target.currentSystem?.tariff?.let { tariff ->
                            target.viewModel?.sendBatteryStorageToEnvoy(
                                tariff
                            )
                        }
                    } else {
                        // The same mode string used in the connected path is passed here, and
                        // branches 6–8 compare stored modes against these exact literals.
                        target.saveBatteryConfigMode("cost_savings")
                    }
                }
            }

            // Same flow as branch 1 for the self-consumption mode. Its literal uses a hyphen,
            // while the other two modes use underscores, and branch 7 matches this exact spelling.
            2 -> {
                if ((target as TariffAndStorageFragment).currentSystem?.isPrivileged == true) {
                    if (target.viewModel?.isPhoneEnvoyConnected?.value == true) {
                        target.currentSystem?.tariff?.storageSettings = StorageSettings(
                            "self-consumption",
                            target.currentSystem?.tariff?.storageSettings?.reserved_soc ?: 30f
                        )
                        target.toShowProvisionPopup = false
                        target.currentSystem?.tariff?.let { tariff ->
                            target.viewModel?.sendBatteryStorageToEnvoy(
                                tariff
                            )
                        }
                    } else {
                        target.saveBatteryConfigMode("self-consumption")
                    }
                }
            }

            // Same flow as branch 1 for the backup-only mode, which branch 8 matches by the
            // literal "backup_only".
            3 -> {
                if ((target as TariffAndStorageFragment).currentSystem?.isPrivileged == true) {
                    if (target.viewModel?.isPhoneEnvoyConnected?.value == true) {
                        target.currentSystem?.tariff?.storageSettings = StorageSettings(
                            "backup_only",
                            target.currentSystem?.tariff?.storageSettings?.reserved_soc ?: 30f
                        )
                        target.toShowProvisionPopup = false
                        target.currentSystem?.tariff?.let { tariff ->
                            target.viewModel?.sendBatteryStorageToEnvoy(
                                tariff
                            )
                        }
                    } else {
                        target.saveBatteryConfigMode("backup_only")
                    }
                }
            }

            // Opening the tariff editor needs both privilege and a network connection; each
            // failing case shows a toast and resets the click flag.
            4 -> {
                if ((target as TariffAndStorageFragment).currentSystem?.isPrivileged == true) {
                    if (NetworkUtility.isDeviceOnLine(target.context)) {
                        // The flag is set to true only on this path; the offline and unprivileged
                        // paths both set it back to false.
                        target.isTariffEditorEnlightenClicked = true

                        val progressBar = target.activity
                        val message = target.getString(R.string.loading)
                        // The shared dialog is rebuilt only when none exists or the existing one
                        // is hidden, so a dialog already showing is reused as is. When the
                        // activity is null no new dialog is created, and the calls below then act
                        // on whatever hidden dialog `Utility.progresDialog` still holds.
                        if (Utility.progresDialog == null || Utility.progresDialog?.isShowing == false) {
                            if (progressBar != null) {
                                Utility.progresDialog = Dialog(progressBar)
                            }
                            Utility.progresDialog?.setCancelable(false)
                            Utility.progresDialog?.setContentView(R.layout.progress_bar_layout)
                            // A failure to show the dialog is printed and swallowed, so the editor
                            // is still launched.
                            try {
                                Utility.progresDialog?.show()
                            } catch (ex: java.lang.Exception) {
                                ex.printStackTrace()
                            }
                        }
                        // The loading text is applied only if the layout contains `tvMessage`.
                        Utility.progresDialog?.findViewById<AppCompatTextView?>(R.id.tvMessage)
                            ?.let { view ->
                                message.apply {
                                    view.text = this
                                }
                            }
                        // The editor receives the current system under the extra "SYSTEM" and
                        // reports back to the fragment with request code 122.
                        if(target.activity!=null) {
                            val intent = Intent(target.activity, TariffEditorActivity::class.java)
                            intent.putExtra("SYSTEM", target.currentSystem)
                            target.startActivityForResult(intent, 122)
                            // The dialog is dismissed right after the launch call returns. An
                            // `IllegalArgumentException` from a detached window is ignored, and
                            // `finally` nulls the shared field so the next click builds a fresh
                            // dialog. With a null activity this block is skipped and the dialog
                            // stays up.
                            try {
                                if (Utility.progresDialog != null && Utility.progresDialog?.isShowing == true) {
                                    Utility.progresDialog?.dismiss()
                                }
                            } catch (e: IllegalArgumentException) {
                                // the dialog's window is already gone
                            } finally {
                                Utility.progresDialog = null
                            }
                        }
                    } else {
                        // Offline case: the toast appears only when a context exists and the
                        // message is non-empty, and any `Throwable` from it is printed rather than
                        // rethrown.
                        target.isTariffEditorEnlightenClicked = false
                        val message = target.context
                        val string = target.context?.getString(R.string.network_unavailable)
                        message?.let {
                            try {
                                if (!string.isNullOrEmpty()) {
                                    Toast.makeText(it, string, Toast.LENGTH_LONG).show()
                                }
                            } catch (e: Throwable) {
                                e.printStackTrace()
                            }
                        }
                    }
                } else {
                    // Unprivileged case: `Fragment.getString` is called before the context null
                    // check and needs the fragment to be attached, while the toast itself is
                    // guarded like the offline one.
                    val context = target.context
                    val stringText = target.getString(R.string.no_access_tariff)
                    context?.let {
                        try {

                            if (!stringText.isNullOrEmpty()) {
                                Toast.makeText(context, stringText, Toast.LENGTH_LONG).show()
                            }
                        } catch (e: Throwable) {
                            e.printStackTrace()
                        }
                    }
                    target.isTariffEditorEnlightenClicked = false
                }
            }

            // This branch has no privilege check. `TariffUtility.isSet` decides between asking
            // before overwriting an existing tariff and opening the rates screen directly.
            5 -> {

                val isSetResult =
                    TariffUtility.isSet((target as TariffAndStorageFragment).currentSystem?.tariff)

                if (isSetResult) {
                    // The dialog cannot be dismissed by back or outside taps, so the user must
                    // pick continue, handled by `ShowOverrideDialog1` with the fragment, or
                    // cancel, handled by `ShowOverrideDialog2`.
                    val builder = AlertDialog.Builder(
                        target.context
                    ).setMessage(R.string.tariff_overwritten_updated)
                        .setCancelable(false).setPositiveButton(
                            R.string._continue, ShowOverrideDialog1(target)
                        ).setNegativeButton(
                            R.string.cancel, ShowOverrideDialog2
                        )
                    builder.show()
                } else {
                    (target.activity as MainActivity).apply {
                        // The system is handed to `RatesFragment` twice: as a property for
                        // immediate use and as the parcelable argument "EN_SYSTEM". The unsafe
                        // cast to `MainActivity` throws if the host is any other activity.
                        addFragment(RatesFragment().apply {
                            currentSystem = target.currentSystem
                            arguments = Bundle().apply {
                                putParcelable("EN_SYSTEM", target.currentSystem)
                            }

                        }, true, true)
                    }
                }
            }

            // Shows the savings mode row. The storage section is minimised first, then the row is
            // drawn as active when the stored mode is "cost_savings", or as an inactive choice
            // otherwise.
            6 -> {
                (target as TariffAndStorageFragment).minimiseBatteryStorage()
                val currentMode = target.currentSystem?.tariff?.storageSettings?.mode
                if (currentMode == "cost_savings") {
                    target.showActivatedSavingsModeUi()
                } else {
                    // Inactive look: drawables cleared, label in black, reserve text and
                    // optimisation field shown, edit link hidden and activate button shown.
                    target.requireView().findViewById<AppCompatTextView>(R.id.tvSavingsMode)
                        ?.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null)

                    target.context?.let { context ->
                        val color = ContextCompat.getColor(context, R.color.black)
                        target.requireView().findViewById<AppCompatTextView>(R.id.tvSavingsMode)
                            .apply {
                                this.setTextColor(color)
                            }
                    }

                    // The reserve text uses the fragment's `batterySoc`, e.g. 25 is formatted into
                    // `R.string.reserve` as "25%".
                    target.requireView().findViewById<AppCompatTextView>(R.id.tvSavingsModePercentage).apply {
                        this?.text =
                            target.getString(
                                R.string.reserve,
                                "${target.batterySoc}%"
                            )
                    }
                    target.requireView().findViewById<AppCompatTextView>(R.id.tvSavingsModePercentage).apply {
                        this?.visibility = View.VISIBLE
                    }
                    target.requireView()
                        .findViewById<TextInputLayout>(R.id.tvSavingsModeOptimisation).apply {
                            this?.visibility = View.VISIBLE
                        }
                    target.requireView().findViewById<AppCompatTextView>(R.id.tvSavingsMode)
                        ?.apply {
                            text = (target.getString(R.string.savings_mode))
                        }
                    target.requireView().findViewById<AppCompatTextView>(R.id.tvSavingModeEdit)
                        ?.apply {
                            visibility = View.GONE
                        }
                    target.requireView().findViewById<Button>(R.id.btSavingsModeActivate)?.apply {
                        visibility = View.VISIBLE
                    }
                }
            }

            // Mirrors branch 6 for the self-consumption row, keyed on the stored mode
            // "self-consumption".
            7 -> {
                (target as TariffAndStorageFragment).minimiseBatteryStorage()
                val currentMode = target.currentSystem?.tariff?.storageSettings?.mode
                if (currentMode == "self-consumption") {
                    target.showActivatedSelfConsumptionModeUi()
                } else {
                    target.requireView().findViewById<AppCompatTextView>(R.id.tvSelfConsumptionMode)
                        ?.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null)
                    target.context?.let { context ->
                        val color = ContextCompat.getColor(context, R.color.black)
                        target.requireView().findViewById<AppCompatTextView>(R.id.tvSelfConsumptionMode)
                            .apply {
                                this.setTextColor(color)
                            }
                    }
                    // As in branch 6, the reserve text uses `batterySoc` with a percent sign
                    // appended.
                    target.requireView()
                    .findViewById<AppCompatTextView>(R.id.tvSelfConsumptionModePercentage).apply {
                        this?.text = target.getString(
                            R.string.reserve,
                            "${target.batterySoc}%"
                        )
                    }
                    target.requireView()
                    .findViewById<AppCompatTextView>(R.id.tvSelfConsumptionModePercentage).apply {
                        this?.visibility = View.VISIBLE
                    }
                    target.requireView()
                        .findViewById<TextInputLayout>(R.id.tvSelfConsumptionModeOptimisation).apply {
                            this?.visibility = View.VISIBLE
                        }
                    target.requireView().findViewById<AppCompatTextView>(R.id.tvSelfConsumptionMode)
                        ?.apply {
                            text = target.getString(R.string.self_Consumption_mode)
                        }
                    target.requireView()
                        .findViewById<AppCompatTextView>(R.id.tvSelfConsumptionModeEdit)?.apply {
                            visibility = View.GONE
                        }
                    target.requireView().findViewById<Button>(R.id.btSelfConsumptionModeActivate)
                        ?.apply {
                            visibility = View.VISIBLE
                        }
                }
            }

            // Mirrors branch 6 for the full backup row, keyed on "backup_only", but it has no
            // optimisation field or edit link to toggle.
            8 -> {
                (target as TariffAndStorageFragment).minimiseBatteryStorage()
                val currentMode = target.currentSystem?.tariff?.storageSettings?.mode
                if (currentMode == "backup_only") {
                    target.showActivatedFullBackupModeUi()
                } else {
                    target.requireView().findViewById<AppCompatTextView>(R.id.tvFullBackupMode)
                        ?.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null)
                    target.context?.let { context ->
                        val color = ContextCompat.getColor(context, R.color.black)
                        target.requireView().findViewById<AppCompatTextView>(R.id.tvFullBackupMode)
                            .apply {
                                this.setTextColor(color)
                            }
                    }
                    target.requireView().findViewById<AppCompatTextView>(R.id.tvFullBackupPercentage)
                        .apply {
                            // Full backup always shows a reserve of "100%" rather than
                            // `batterySoc`.
                            this?.text = target.getString(R.string.reserve, "100%")
                        }
                    target.requireView().findViewById<AppCompatTextView>(R.id.tvFullBackupPercentage)
                        .apply {
                            this?.visibility = View.VISIBLE
                        }
                    target.requireView().findViewById<AppCompatTextView>(R.id.tvFullBackupMode)
                        ?.apply {
                            text = target.getString(R.string.full_backup)
                        }
                    target.requireView().findViewById<Button>(R.id.btFullBackupModeActivate)?.apply {
                        visibility = View.VISIBLE
                    }
                }
            }
            // Identical to branch 0, with the same privilege check and the same reserve default of
            // 30.
            9 -> {
                if ((target as TariffAndStorageFragment).currentSystem?.isPrivileged == true) {
                    (target.activity as? MainActivity)?.apply {
                        addFragment(
                            BatteryReserveFragment.newInstance(
                                target.currentSystem?.tariff?.storageSettings?.reserved_soc?.toInt()
                                    ?: 30
                            ), true, true
                        )
                    }
                }
            }
        }
    }

}
