/*
 * Binds a list of firmware update records to RecyclerView rows. Records with header text get a
 * header row showing the encharge count, and all other records get a status row. For ENCHARGE and
 * SOLROVO records, the status row first resets its views in initEnsembleData. It then picks one
 * state renderer from the update flags and the device status, and that renderer sets icons and
 * colors and returns the status text. Other device types get a single software-version line, and
 * the mutable fields enchargeSize and latestVersion are read at bind time, so a change shows only
 * on rows bound afterwards.
 */
package com.dalvaza.installer.view.systems.essupdate

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder

import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.envoy.EnsembleUpdateStateData
import com.dalvaza.installer.utils.DeviceUtils
import com.dalvaza.installer.utils.service.SiteDataManager
import com.dalvaza.installer.utils.system.SystemStatusUtils
import com.dalvaza.installer.utils.system.SystemUtils

import timber.log.Timber

/**
 * The adapter keeps no copy of dataSet and reads it directly for every count and bind, so edits to
 * that list need a matching RecyclerView notify call before rows change.
 */
class EnsembleUpdateAdapter(
    private val siteID: String,
    private val dataSet: ArrayList<EnsembleUpdateStateData.Update>
) : RecyclerView.Adapter<ViewHolder>() {

    var currentESSUpgradeType: EnsembleUpdateFragment.EssUpgradeType = EnsembleUpdateFragment.EssUpgradeType.NORMAL
    /**
     * The header row shows this as its count, and while it is above 0 ENCHARGE rows show the
     * per-device counter and bare serial instead of the type-and-serial label.
     */
    var enchargeSize = 0
    /**
     * Formatted into the success message of every row that reports a successful update; it stays
     * empty until the caller sets it.
     */
    var latestVersion = ""
    var isFunctionTestingComplete = true
     private var siteId : String = siteID

    /**
     * Dispatch goes by holder class rather than by position, so a row's data reaches the right
     * binder only while getItemViewType and onCreateViewHolder agree on the two view types.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if (holder is StatusViewHolder) {
            holder.setData(dataSet[position])
        } else if (holder is HeaderViewHolder){
            holder.setData(dataSet[position])
        }
    }

    /**
     * A version of "1.2" becomes "(v1.2)", while a null, empty or whitespace-only version gives an
     * empty string, so rows never show "(v)".
     */
    private fun getVersion(data: EnsembleUpdateStateData.Update): String {
       return data.version?.let {
            if(it.isNotBlank()) "(v$it)" else ""
        } ?: ""
    }

    // Rows that carry header text use the header layout (view type 0)
    override fun getItemViewType(position: Int): Int {
        return if (dataSet[position].headerText == null) 1 else 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Any view type other than 0 falls through to the status layout.
        if(viewType == 0){
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_view_ensemble_update_header, parent, false)
            return HeaderViewHolder(view)
        }
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.item_view_ensemble_upgrade_status, parent, false)
        return StatusViewHolder(view)
    }

    override fun getItemCount() = dataSet.size

    inner class StatusViewHolder(itemView: View) : ViewHolder(itemView) {

        @SuppressLint("SetTextI18n")
        fun setData(data: EnsembleUpdateStateData.Update) {
            // Only ENCHARGE and SOLROVO rows get the ensemble state machine. Any other type is
            // rendered as an Envoy row whose text is built from its version.
            if (isEnsembleDevice(data)) {
                initEnsembleData(data)
                Timber.i("Device Status : ${data.deviceStatus} isUptoDate : ${data.isUptoDate} progress : ${data.progress}")
                // The checks run in order, so a successful update wins over an up-to-date flag,
                // and the device status is consulted only when neither applies; each branch both
                // returns the text and sets its own icons and colors.
                itemView.findViewById<TextView>(R.id.tvUpdatingStatus).text = when {
                    data.isUpdateSuccessful == true -> showSuccessStateData()
                    // Being flagged up to date is not enough on its own, because DeviceUtils must
                    // also accept the progress value before the row shows only the version.
                    data.isUptoDate == true && DeviceUtils.isDeviceUptoDate(data.progress) -> getVersion(data)
                    else -> {
                        when (data.deviceStatus) {
                            EnsembleUpdateStateData.EnsembleStatus.UPGRADING -> showUpgradingStateData(data)
                            EnsembleUpdateStateData.EnsembleStatus.INVENTORY_DATA -> showInventoryData(data)
                            EnsembleUpdateStateData.EnsembleStatus.FINISHED_OK -> getVersion(data)
                            EnsembleUpdateStateData.EnsembleStatus.FAILURE -> showFailureStateData(data)
                            null -> showInvalidData(data)
                            else -> showInvalidData(data)
                        }
                    }
                }
            } else {
                itemView.findViewById<TextView>(R.id.tvSerialNumber).apply {
                    text = "${data.type.toNewName().value} - ${data.serialNumber}"
                }
                setEnvoyData(data)
            }

            // Progress arrives as a string: "42.7" shows "42%", while null or a non-numeric value
            // shows "0%". This runs for every row, after any state renderer has set the visibility
            // of this label.
            val percentage = data.progress?.toDoubleOrNull() ?: 0.0
            itemView.findViewById<TextView>(R.id.tvProgressCount).text =
                "${Math.floor(percentage).toInt()}%"

            // The bar takes the whole-number part of the parsed value, so "42.7" gives 42 and an
            // unparsable value gives 0; it is set even while the bar is hidden.
            itemView.findViewById<ProgressBar>(R.id.pbDownloadingStatus).progress =
                data.progress?.run { toFloatOrNull()?.toInt() } ?: 0
        }

        private fun isEnsembleDevice(data: EnsembleUpdateStateData.Update) =
            data.type == EnsembleUpdateStateData.DeviceType.ENCHARGE || data.type == EnsembleUpdateStateData.DeviceType.SOLROVO

        @SuppressLint("SetTextI18n")
        private fun initEnsembleData(data: EnsembleUpdateStateData.Update) {
            // Holders are reused across positions, so every indicator the state renderers may show
            // is switched off here first; otherwise a recycled row could keep an earlier row's
            // tick, error text or spinner.
            hideDownloadingProgressBar()
            itemView.findViewById<TextView>(R.id.tvUpdateErrorMsg).visibility = View.GONE
            itemView.findViewById<ImageView>(R.id.ivEnchargeDownloadStatus).visibility = View.GONE
            itemView.findViewById<TextView>(R.id.tvUpdatingStatus).setTextColor(
                ContextCompat.getColor(itemView.context, R.color.black_38)
            )
            if (data.isUptoDate == true) {
                itemView.findViewById<ImageView>(R.id.ivEnchargeDownloadStatus).visibility = View.GONE
                itemView.findViewById<ProgressBar>(R.id.pbLoader).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.tvUpdatingStatus).setTextColor(
                    ContextCompat.getColor(itemView.context, R.color.black_38)
                )
            }
            // In counter mode the row shows the bare serial plus the counter badge and hides the
            // divider. Every other ensemble row, and every ENCHARGE row while enchargeSize is 0,
            // uses the type-and-serial label with the divider.
            if (data.type == EnsembleUpdateStateData.DeviceType.ENCHARGE && enchargeSize > 0) {
                itemView.findViewById<TextView>(R.id.tvSerialNumber).text =
                    data.serialNumber
                itemView.findViewById<AppCompatTextView>(R.id.tvCount).apply {
                    visibility = View.VISIBLE
                    text = "${data.counter}"
                }
                itemView.findViewById<View>(R.id.dividerLine).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.tvCounter).visibility = View.VISIBLE
            } else {
                itemView.findViewById<TextView>(R.id.tvSerialNumber).apply {
                    text = "${data.type.toNewName().value} - ${data.serialNumber}"
                }
                itemView.findViewById<View>(R.id.dividerLine).visibility = View.VISIBLE
                itemView.findViewById<AppCompatTextView>(R.id.tvCount).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.tvCounter).visibility = View.GONE
            }

            // This sets the secondary status label before the caller picks a state renderer, and
            // some renderers may hide that label again afterwards.
            updateUiStates(data)
        }

        /**
         * With the default argument, all three progress views are hidden; passing false shows the
         * bar, the percentage text and the loader together.
         */
        private fun hideDownloadingProgressBar(hide: Boolean = true) {
            itemView.findViewById<ProgressBar>(R.id.pbDownloadingStatus).visibility =
                if (hide) View.GONE else View.VISIBLE
            itemView.findViewById<TextView>(R.id.tvProgressCount).visibility =
                if (hide) View.GONE else View.VISIBLE
            itemView.findViewById<ProgressBar>(R.id.pbLoader).visibility =
                if (hide) View.GONE else View.VISIBLE
        }

        /**
         * Non-ensemble rows never enter the state machine, so every indicator is hidden here and
         * the status text always shows the software version string.
         */
        private fun setEnvoyData(data: EnsembleUpdateStateData.Update) {
            itemView.findViewById<TextView>(R.id.tvUpdatingStatus).setTextColor(
                ContextCompat.getColor(itemView.context, R.color.black_38)
            )
            itemView.findViewById<View>(R.id.dividerLine).visibility = View.VISIBLE
            itemView.findViewById<TextView>(R.id.tvUpdateStatus).visibility = View.GONE
            itemView.findViewById<TextView>(R.id.tvCounter).visibility = View.GONE
            hideDownloadingProgressBar()
            itemView.findViewById<AppCompatTextView>(R.id.tvCount).visibility = View.GONE
            itemView.findViewById<TextView>(R.id.tvUpdatingStatus).text =
                itemView.context.getString(R.string.envoy_has_software).format(data.version)
            itemView.findViewById<ProgressBar>(R.id.pbLoader).visibility = View.GONE
            itemView.findViewById<ImageView>(R.id.ivEnchargeDownloadStatus).visibility = View.GONE
        }

        /**
         * The green tick and green text mark success, and the returned message embeds
         * latestVersion rather than the row's own version.
         */
        private fun showSuccessStateData(): String {
            hideDownloadingProgressBar()
            itemView.findViewById<TextView>(R.id.tvUpdateErrorMsg).visibility = View.GONE
            itemView.findViewById<ImageView>(R.id.ivEnchargeDownloadStatus).apply {
                visibility = View.VISIBLE
                setImageResource(R.drawable.ic_tick_green)
            }
            itemView.findViewById<TextView>(R.id.tvUpdateStatus).visibility = View.GONE
            itemView.findViewById<ProgressBar>(R.id.pbLoader).visibility = View.GONE
            itemView.findViewById<TextView>(R.id.tvUpdatingStatus)
                .setTextColor(ContextCompat.getColor(itemView.context, R.color.green))
            return itemView.context.getString(R.string.updted_successfully)
                .format(latestVersion)
        }

        private fun showFailureStateData(updateData: EnsembleUpdateStateData.Update): String {
            hideDownloadingProgressBar()
            itemView.findViewById<ImageView>(R.id.ivEnchargeDownloadStatus).apply {
                visibility = View.VISIBLE
                setImageResource(R.drawable.ic_error_icn)
            }

            itemView.findViewById<TextView>(R.id.tvUpdatingStatus).apply {
                setTextColor(ContextCompat.getColor(itemView.context, R.color.lightish_red))
            }
            itemView.findViewById<TextView>(R.id.tvUpdateStatus)?.apply {
                resources?.getColor(R.color.dusty_orange)
            }
            itemView.findViewById<TextView>(R.id.tvUpdateStatus).text = ""
            itemView.findViewById<TextView>(R.id.tvUpdateStatus).visibility = View.GONE

            // When failureReason is null or blank, no error line is shown. When it is set, for
            // example to "Timeout", the line reads "Timeout. " followed by the restart-wait text.
            if (updateData.failureReason.isNullOrBlank()) {
                itemView.findViewById<TextView>(R.id.tvUpdateErrorMsg).visibility = View.GONE
            } else {
                val restartMsg =
                    itemView.context?.getString(R.string.wait_for_update_to_restart)?.run {
                        "${updateData.failureReason}. $this"
                    } ?: updateData.failureReason
                itemView.findViewById<TextView>(R.id.tvUpdateErrorMsg).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tvUpdateErrorMsg).text =
                    restartMsg
            }
            // The caller places this short failure label in the status text, while the reason goes
            // to the separate error line above.
            return itemView.context?.getString(R.string.updated_failed) ?: ""
        }

        private fun showUpgradingStateData(updateData: EnsembleUpdateStateData.Update): String {
            Timber.i("update data progress : ${updateData.progress}")
            itemView.findViewById<TextView>(R.id.tvUpdateErrorMsg).visibility = View.GONE
            // A progress of exactly 0 or 100 counts as idle: "100" hides the bars and shows only
            // the version. Any other value, including null or unparsable text, shows the progress
            // views, and the text then comes from SystemUtils.
            if (updateData.progress?.toFloatOrNull() == 100.0f || updateData.progress?.toFloatOrNull() == 0.0f) {
                hideDownloadingProgressBar(true)
                // The status label is refreshed a second time here because the idle case may now
                // qualify for the ready-for-testing text.
                updateUiStates(updateData)
                return getVersion(updateData)
            } else {
                hideDownloadingProgressBar(false)
                itemView.findViewById<TextView>(R.id.tvUpdatingStatus).setTextColor(
                    ContextCompat.getColor(itemView.context, R.color.black_38)
                )
                itemView.findViewById<ImageView>(R.id.ivEnchargeDownloadStatus).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.tvUpdateStatus).visibility = View.GONE
                // An empty string is used when SystemUtils returns no text, so the row shows a
                // blank status rather than a stale one.
                return SystemUtils.getEssUpdateStatusForUI(itemView.context, updateData) ?: ""
            }
        }

        private fun showInventoryData(data: EnsembleUpdateStateData.Update): String {
            hideDownloadingProgressBar()
            itemView.findViewById<ImageView>(R.id.ivEnchargeDownloadStatus).visibility = View.GONE
            return getVersion(data)
        }

        private fun showInvalidData(data: EnsembleUpdateStateData.Update): String {
            Timber.i("showInvalidData..")
            itemView.findViewById<ImageView>(R.id.ivEnchargeDownloadStatus).visibility = View.GONE
            itemView.findViewById<TextView>(R.id.tvUpdateStatus).visibility = View.GONE
            // With inventory data present, the row falls back to the version and keeps the error
            // icon hidden. Without it, the row shows the error icon and the "unknown" text.
            val status = if (data.inventoryData != null) {
                itemView.findViewById<ImageView>(R.id.ivEnchargeDownloadStatus).apply {
                    visibility = View.GONE
                    setImageResource(R.drawable.ic_error_icn)
                }
                getVersion(data)
            } else {
                itemView.findViewById<ImageView>(R.id.ivEnchargeDownloadStatus).apply {
                    visibility = View.VISIBLE
                    setImageResource(R.drawable.ic_error_icn)
                }
                itemView.context.getString(R.string.unknown)
            }
            hideDownloadingProgressBar()
            return status
        }

        private fun updateUiStates(data: EnsembleUpdateStateData.Update) {
            // These checks read the shared site sync state from SiteDataManager, not the row. When
            // the current status is 6 with a last status of 0, or when the current status is 8,
            // this method leaves the secondary label untouched.
            if (SiteDataManager.getInstance().ensembleFirmwareInfo?.siteSync?.currentStatus == 6 && SiteDataManager.getInstance().ensembleFirmwareInfo?.siteSync?.lastStatus == 0) {

            } else if (SiteDataManager.getInstance().ensembleFirmwareInfo?.siteSync?.currentStatus != 8){
                itemView.findViewById<TextView>(R.id.tvUpdateStatus).visibility =
                    View.VISIBLE
                // An SOLROVO below the minimum version shows "waiting" even when it reports being
                // up to date, because this branch is checked first.
                if (data.type == EnsembleUpdateStateData.DeviceType.SOLROVO && !SystemStatusUtils.checkWhetherSolrovoHasMinimumVersion(
                        itemView.context
                    )
                ) {
                    itemView.findViewById<TextView>(R.id.tvUpdateStatus).text =
                        itemView.context?.getString(R.string.waiting_for_update)
                } else if (data.isUptoDate == true && !DeviceUtils.isUpdateInProgress(data.progress)) {
                    itemView.findViewById<TextView>(R.id.tvUpdateStatus).text =
                        itemView.context?.getString(R.string.ready_for_functional_testing)
                }
            }
        }
    }

    inner class HeaderViewHolder(itemView: View) : ViewHolder(itemView) {
        fun setData(data: EnsembleUpdateStateData.Update){
            itemView.findViewById<AppCompatTextView>(R.id.header).run {
                // The header ignores its row data and shows only enchargeSize, so it must be
                // rebound after that field changes.
                text = itemView.context.getString(R.string.encharge_count).format(enchargeSize)
            }
        }
    }
}
