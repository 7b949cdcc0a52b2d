/*
 * Binds a list of device update entries to RecyclerView rows. Entries with header text become a
 * header row showing the Encharge count, and all other entries become status rows. For Encharge
 * and Solrovo entries, the status row's icon, progress views, colors and texts are chosen by
 * checking isUpdateSuccessful, then isUptoDate, then deviceStatus, in that order.
 * StatusViewHolder.updateUiStates then applies changes for the current ESS upgrade mode. The
 * adapter fields enchargeSize, latestVersion and currentESSUpgradeType are read at bind time, and
 * every view access below runs a fresh findViewById on the row.
 */
package com.dalvaza.installer.view.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.envoy.EnsembleUpdateStateData
import com.dalvaza.installer.view.envoy.EnsembleUpdateFragment
import android.widget.ImageView
import android.widget.ProgressBar

// Views of the layout, looked up by id (they stood for kotlinx.android.synthetic).
private val View.dividerLine: View get() = findViewById(R.id.dividerLine)
private val View.ivEnchargeDownloadStatus: ImageView get() = findViewById(R.id.ivEnchargeDownloadStatus)
private val View.pbDownloadingStatus: ProgressBar get() = findViewById(R.id.pbDownloadingStatus)
private val View.pbLoader: View get() = findViewById(R.id.pbLoader)
private val View.tvCount: TextView get() = findViewById(R.id.tvCount)
private val View.tvCounter: View get() = findViewById(R.id.tvCounter)
private val View.tvProgressCount: TextView get() = findViewById(R.id.tvProgressCount)
private val View.tvSerialNumber: TextView get() = findViewById(R.id.tvSerialNumber)
private val View.tvUpdateStatus: TextView get() = findViewById(R.id.tvUpdateStatus)
private val View.tvUpdatingStatus: TextView get() = findViewById(R.id.tvUpdatingStatus)
/**
 * Holds the rows to show and the click listener passed to each status row. The public fields are
 * set from outside and only affect rows bound after they change.
 */
class EnsembleUpdateAdapter(
    val dataSet: ArrayList<EnsembleUpdateStateData.Update>,
    private val onClickListener: View.OnClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val HEADER_TYPE = 0
    private val STATUS_CHECK_TYPE = 1
    // Used both as the number shown in the header and as the gate for showing per-unit counters on
    // Encharge rows.
    var enchargeSize: Int = 0
    // Inserted into the "updating to" and "updated successfully" texts, so it should hold the
    // target version before those rows bind.
    var latestVersion: String = ""
    // Only SOLROVO_ONLY and NOENSEMBLE change row output, in updateUiStates. NORMAL and any other
    // value leave the default texts in place.
    var currentESSUpgradeType = EnsembleUpdateFragment.EssUpgradeType.NORMAL

    override fun getItemViewType(position: Int): Int {
        // A row counts as a header only when headerText is non-null. An empty string still makes
        // it a header.
        return if (dataSet[position].headerText == null)
            STATUS_CHECK_TYPE
        else
            HEADER_TYPE
    }

    override fun getItemCount() = dataSet.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Any view type other than HEADER_TYPE inflates a status row.
        return if (viewType != HEADER_TYPE)
            StatusViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.item_view_ensemble_upgrade_status,
                    parent,
                    false
                ), onClickListener
            )
        else {
            HeaderViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.item_view_ensemble_update_header,
                    parent,
                    false
                )
            )
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is StatusViewHolder) {
            // The label lets the nested with(view) block refer to this entry as this@update.
            with(dataSet[position]) update@{
                val view = holder.itemView
                val tvUpdateStatus = view.findViewById<TextView>(R.id.tvUpdateStatus)
                val tvUpdatingStatus = view.findViewById<TextView>(R.id.tvUpdatingStatus)

                if (type == EnsembleUpdateStateData.DeviceType.ENCHARGE
                    || type == EnsembleUpdateStateData.DeviceType.SOLROVO
                ) {
                    // Recycled holders keep whatever a previous row set, so the progress views are
                    // reset before this row's state is applied.
                    holder.hideDownloadingProgressBar(true)
                    view.tvUpdateStatus.setVisibility(View.VISIBLE)
                    if (isUptoDate == true) {
                        view.tvUpdateStatus.text =
                            view.context.getString(R.string.up_to_date).capitalize()
                    } else {
                        view.tvUpdateStatus.text =
                            view.context.getString(R.string.ensemble_not_updated)
                    }
                    view.tvUpdateStatus.setOnClickListener(null)

                    // Only the up-to-date case clears the icon and loader here. The branches
                    // further down decide these views in the other cases.
                    if (isUptoDate == true) {
                        view.ivEnchargeDownloadStatus.visibility = View.GONE
                        view.pbLoader.visibility = View.GONE
                        tvUpdatingStatus.setTextColor(
                            ContextCompat.getColor(
                                view.context,
                                R.color.black_38
                            )
                        )
                    }
                    // The compact counter layout is used only for Encharge when enchargeSize is
                    // above zero. For example, with enchargeSize 0 an Encharge row shows
                    // "deviceTypeStr - serial" and a divider, like Solrovo.
                    if (type == EnsembleUpdateStateData.DeviceType.ENCHARGE && enchargeSize > 0) {
                        view.tvSerialNumber.text = serialNumber
                        view.tvCount.visibility = View.VISIBLE
                        view.tvCount.text = counter.toString()
                        view.dividerLine.setVisibility(View.GONE)
                        view.tvCounter.visibility = View.VISIBLE
                    } else {
                        view.tvSerialNumber.text = "$deviceTypeStr - $serialNumber"
                        view.dividerLine.setVisibility(View.VISIBLE)
                        view.tvCount.visibility = View.GONE
                        view.tvCounter.visibility = View.GONE
                    }

                    // This runs after the default status text is set, so SOLROVO_ONLY and
                    // NOENSEMBLE can override the visibility and text of tvUpdateStatus. The
                    // branches below may still hide it again.
                    holder.updateUiStates(this)
                    with(view) {
                        // Every branch below writes statusText, and it is applied to
                        // tvUpdatingStatus once at the end.
                        var statusText = ""

                        // A successful update wins over isUptoDate and deviceStatus. It shows a
                        // green tick and hides the status label.
                        if (isUpdateSuccessful == true) {
                            holder.hideDownloadingProgressBar(true)
                            ivEnchargeDownloadStatus.visibility = View.VISIBLE
                            ivEnchargeDownloadStatus.setImageResource(R.drawable.ic_tick_green)
                            tvUpdateStatus.visibility = View.GONE
                            pbLoader.visibility = View.GONE
                            tvUpdatingStatus.setTextColor(
                                ContextCompat.getColor(
                                    view.context,
                                    R.color.green
                                )
                            )

                            statusText = view.context.getString(
                                R.string.updted_successfully
                            ).format(latestVersion)
                        } else if (isUptoDate == true) {
                            // For example, version "3.1" gives "(v3.1)". A null or blank version
                            // gives an empty text.
                            statusText =
                                version?.takeIf { !it.isNullOrBlank() }?.let { "(v$it)" } ?: ""
                        } else {
                            // deviceStatus is consulted only when the entry is neither updated
                            // successfully nor marked up to date.
                            when (deviceStatus) {
                                EnsembleUpdateStateData.EnsembleStatus.UPGRADING -> {
                                    // Only this branch shows the progress bar, the percentage and
                                    // the loader.
                                    holder.hideDownloadingProgressBar(false)
                                    tvUpdatingStatus.setTextColor(
                                        ContextCompat.getColor(
                                            view.context,
                                            R.color.black_38
                                        )
                                    )
                                    ivEnchargeDownloadStatus.visibility = View.GONE
                                    tvUpdateStatus.visibility = View.GONE
                                    statusText =
                                        view.context.getString(R.string.updating_to).format(
                                            latestVersion
                                        )
                                }

                                EnsembleUpdateStateData.EnsembleStatus.FINISHED_OK -> {
                                    holder.hideDownloadingProgressBar(true)
                                    // This re-shows the label with the default text and then runs
                                    // updateUiStates again, so the mode-specific visibility and
                                    // text still apply.
                                    tvUpdateStatus.visibility = View.VISIBLE

                                    if (isUptoDate == true) {
                                        tvUpdateStatus.text =
                                            view.context.getString(R.string.up_to_date)
                                                .capitalize()
                                    } else {
                                        tvUpdateStatus.text =
                                            view.context.getString(R.string.ensemble_not_updated)
                                    }
                                    tvUpdateStatus.setOnClickListener(null)

                                    ivEnchargeDownloadStatus.visibility = View.GONE
                                    holder.updateUiStates(this@update)
                                    statusText =
                                        version?.takeIf { !it.isNullOrBlank() }?.let { "(v$it)" }
                                            ?: ""
                                }

                                // A failure shows the error icon with red status text and hides
                                // the label.
                                EnsembleUpdateStateData.EnsembleStatus.FAILURE -> {
                                    holder.hideDownloadingProgressBar(true)
                                    ivEnchargeDownloadStatus.visibility = View.VISIBLE
                                    ivEnchargeDownloadStatus.setImageResource(R.drawable.ic_error_icn)
                                    tvUpdatingStatus.setTextColor(
                                        ContextCompat.getColor(
                                            view.context,
                                            R.color.lightish_red
                                        )
                                    )
                                    tvUpdateStatus?.resources?.getColor(R.color.dusty_orange)
                                    tvUpdateStatus.text = ""
                                    tvUpdateStatus.visibility = View.GONE

                                    statusText =
                                        view.context.getString(R.string.updated_failed)
                                }

                                else -> {
                                    statusText =
                                        view.context.getString(R.string.unknown)

                                    ivEnchargeDownloadStatus.visibility = View.GONE
                                    tvUpdateStatus.visibility = View.GONE

                                    // When inventory data exists, the "unknown" text is replaced
                                    // by the version text and the icon stays hidden. Without it,
                                    // the error icon is shown next to "unknown".
                                    if (inventoryData != null) {
                                        statusText = version?.takeIf {
                                            !it.isNullOrBlank()
                                        }?.let { "(v$it)" } ?: ""
                                        ivEnchargeDownloadStatus.visibility = View.GONE

                                        ivEnchargeDownloadStatus.setImageResource(R.drawable.ic_error_icn)
                                    } else {
                                        ivEnchargeDownloadStatus.visibility = View.VISIBLE

                                        ivEnchargeDownloadStatus.setImageResource(R.drawable.ic_error_icn)
                                    }
                                    holder.hideDownloadingProgressBar(true)
                                }
                            }
                        }
                        tvUpdatingStatus.text = statusText
                    }
                } else {
                    // Devices other than Encharge and Solrovo always show software-version text,
                    // with no progress indicators or status label.
                    view.tvSerialNumber.text = "$deviceTypeStr - $serialNumber"
                    view.tvUpdatingStatus.setTextColor(
                        ContextCompat.getColor(
                            view.context,
                            R.color.black_38
                        )
                    )
                    view.dividerLine.setVisibility(View.VISIBLE)

                    if (isUptoDate == true) {
                        view.tvUpdateStatus.text =
                            view.context.getString(R.string.up_to_date).capitalize()
                    } else {
                        view.tvUpdateStatus.text =
                            view.context.getString(R.string.ensemble_not_updated)
                    }
                    // The label text is set above but then hidden, so it is not seen on this row
                    // type.
                    view.tvUpdateStatus.visibility = View.GONE

                    view.tvCounter.visibility = View.GONE

                    holder.hideDownloadingProgressBar(true)
                    view.tvCount.visibility = View.GONE

                    // The row's version is substituted into the envoy_has_software template.
                    view.tvUpdatingStatus.text = String.format(
                        view.context.getString(
                            R.string.envoy_has_software
                        ), version
                    )
                    view.pbLoader.visibility = View.GONE
                    view.ivEnchargeDownloadStatus.visibility = View.GONE
                }
                // The progress string is parsed for every status row, whether or not the bar is
                // visible. A null or non-numeric value becomes 0.
                var progressCount = this.progress?.toDoubleOrNull()
                progressCount = progressCount ?: 0.0
                // For example, "42.7" is floored to 42 and shown as "42%".
                val floatVal = Math.floor(progressCount).toInt()
                view.tvProgressCount.text = "$floatVal%"

                // The bar gets the value truncated toward zero, so "42.7" sets it to 42.
                // Unparseable input gives 0.
                view.pbDownloadingStatus.progress = this.progress?.toFloatOrNull()?.toInt() ?: 0
            }
        } else if (holder is HeaderViewHolder) {
            with(dataSet[position]) {
                // The header text comes from the adapter's enchargeSize, not from the entry's own
                // headerText.
                holder.itemView.findViewById<AppCompatTextView>(R.id.header).text = String.format(
                    holder.itemView.context.getString(R.string.encharge_count),
                    enchargeSize
                )
            }
        }
    }

    // Inner class, so updateUiStates can read the adapter's currentESSUpgradeType.
    inner class StatusViewHolder(
        val holderView: View,
        val onClickListener: View.OnClickListener
    ) : RecyclerView.ViewHolder(holderView) {

        /**
         * The bar, the percentage text and the loader are always shown or hidden together.
         */
        fun hideDownloadingProgressBar(hide: Boolean) {
            val gone = View.GONE
            val visible = View.VISIBLE
            with(holderView) {
                pbDownloadingStatus.visibility = if (hide) gone else visible
                tvProgressCount.visibility = if (hide) gone else visible
                pbLoader.visibility = if (hide) gone else visible
            }
        }

        /**
         * Shows tvUpdateStatus for every row except Encharge rows in SOLROVO_ONLY mode, which hide
         * it. Callers that want it hidden for other reasons must set that after calling this.
         */
        fun updateUiStates(update: EnsembleUpdateStateData.Update) {
            holderView.tvUpdateStatus.visibility =
                if (update.type == EnsembleUpdateStateData.DeviceType.ENCHARGE &&
                    currentESSUpgradeType == EnsembleUpdateFragment.EssUpgradeType.SOLROVO_ONLY
                ) {
                    View.GONE
                } else {
                    View.VISIBLE
                }

            // In NOENSEMBLE mode the status text is replaced for Encharge and Solrovo rows. Other
            // device types keep the text set by the caller.
            if (currentESSUpgradeType == EnsembleUpdateFragment.EssUpgradeType.NOENSEMBLE) {
                if (update.type == EnsembleUpdateStateData.DeviceType.ENCHARGE) {
                    holderView.tvUpdateStatus.text = holderView.context.getString(
                        R.string.ready_for_functional_testing
                    )
                } else if (update.type == EnsembleUpdateStateData.DeviceType.SOLROVO) {
                    // Solrovo rows get both lines, for example "Up to date" and, below it, the
                    // functional testing message, whatever update state the entry has.
                    holderView.tvUpdateStatus.text =
                        holderView.context.getString(R.string.up_to_date).capitalize() +
                                "\n" +
                                holderView.context.getString(R.string.ready_for_functional_testing)
                }
            }
        }
    }

    // Holds the header row. Its text is set in onBindViewHolder.
    inner class HeaderViewHolder(val holderView: View) : RecyclerView.ViewHolder(holderView)
}
