/*
 * Renders one row per Precondition of a functional test, setting the icon, spinner, status text
 * colour and an optional firmware progress panel from the precondition's state. The Context
 * captured in onCreateViewHolder is kept in a lateinit field that the inner view holder reads, so
 * binding relies on a holder having been created first, which RecyclerView does. For
 * ENSEMBLE_STATUS and SOLROVO_STATUS rows in any state not listed in the when, a message that
 * contains the firmware upgrade progress string also fills the panel. The panel shows the
 * precondition's progress, time left and byte rate, plus the ensemble firmware total duration from
 * SiteDataManager.
 */
package com.dalvaza.installer.view.systems.livestatus

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.dalvaza.installer.R
import com.dalvaza.installer.utils.formatBytesPerSec
import com.dalvaza.installer.utils.extensions.toJson
import com.dalvaza.installer.utils.livestatus.PreConditionState
import com.dalvaza.installer.utils.livestatus.PreConditionType
import com.dalvaza.installer.utils.livestatus.Precondition
import com.dalvaza.installer.utils.service.SiteDataManager
import com.dalvaza.installer.utils.system.SystemUtils
import com.github.ybq.android.spinkit.SpinKitView
import timber.log.Timber
import kotlin.math.floor

class LiveStatusFunctionalTestAdapter(
    private val dataSet: List<Precondition>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Reassigned in each onCreateViewHolder; because it is lateinit, reading it before any holder
     * exists would throw.
     */
    lateinit var context: Context

    /**
     * Only StatusViewHolder is ever created, so this when matches every holder; any other holder
     * type would be left unbound.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is StatusViewHolder -> holder.setData(dataSet[position])
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        context = parent.context
        return StatusViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_view_functional_test,
                parent,
                false
            )
        )
    }

    override fun getItemCount(): Int = dataSet.size

    /**
     * Declared inner so setData can read the adapter's context field.
     */
    inner class StatusViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        /**
         * Every branch sets the icon, the spinner, the status colour and the panel visibility, so
         * a recycled row fully takes on the new state instead of keeping parts of its previous
         * one.
         */
        fun setData(data: Precondition) {
            // The logged status text is whatever the view still holds from its previous bind,
            // because tvStatus is only updated at the end of setData.
            Timber.i(
                """
                fv test status: ${data.toJson()}
                status text: ${itemView.findViewById<AppCompatTextView>(R.id.tvStatus).text}
            """.trimIndent()
            )
            when (data.state) {
                PreConditionState.INCOMPLETE -> {
                    itemView.findViewById<ImageView>(R.id.statusIcon).apply {
                        visibility = View.VISIBLE
                        setImageResource(R.drawable.ic_error_o)
                    }
                    itemView.findViewById<SpinKitView>(R.id.progressIndicator).visibility =
                        View.GONE
                    itemView.findViewById<AppCompatTextView>(R.id.tvStatus)
                        .setTextColor(ContextCompat.getColor(context, R.color.orange))
                    itemView.findViewById<ConstraintLayout>(R.id.progressContainer).visibility =
                        View.GONE
                }

                PreConditionState.COMPLETE -> {
                    itemView.findViewById<ImageView>(R.id.statusIcon).apply {
                        visibility = View.VISIBLE
                        setImageResource(R.drawable.ic_tick_s_dark)
                    }
                    itemView.findViewById<SpinKitView>(R.id.progressIndicator).visibility =
                        View.GONE
                    itemView.findViewById<AppCompatTextView>(R.id.tvStatus)
                        .setTextColor(ContextCompat.getColor(context, R.color.greyish_brown))
                    itemView.findViewById<ConstraintLayout>(R.id.progressContainer).visibility =
                        View.GONE
                }

                PreConditionState.ERROR -> {
                    itemView.findViewById<ImageView>(R.id.statusIcon).apply {
                        visibility = View.VISIBLE
                        setImageResource(R.drawable.ic_error_info)
                    }
                    itemView.findViewById<SpinKitView>(R.id.progressIndicator).visibility =
                        View.GONE
                    itemView.findViewById<AppCompatTextView>(R.id.tvStatus)
                        .setTextColor(ContextCompat.getColor(context, R.color.red))
                    itemView.findViewById<ConstraintLayout>(R.id.progressContainer).visibility =
                        View.GONE
                }

                // RETRY hides the icon with INVISIBLE rather than GONE, so it keeps its space
                // while the spinner shows, and it uses the same red status colour as ERROR.
                PreConditionState.RETRY -> {
                    itemView.findViewById<ImageView>(R.id.statusIcon).visibility = View.INVISIBLE
                    itemView.findViewById<SpinKitView>(R.id.progressIndicator).visibility =
                        View.VISIBLE
                    itemView.findViewById<AppCompatTextView>(R.id.tvStatus)
                        .setTextColor(ContextCompat.getColor(context, R.color.red))
                    itemView.findViewById<ConstraintLayout>(R.id.progressContainer).visibility =
                        View.GONE
                }

                else -> {
                    // Any state not matched above shows the spinner with black status text, and
                    // the panel stays hidden unless the firmware check below shows it again.
                    itemView.findViewById<SpinKitView>(R.id.progressIndicator).visibility =
                        View.VISIBLE
                    itemView.findViewById<ImageView>(R.id.statusIcon).visibility = View.INVISIBLE
                    itemView.findViewById<AppCompatTextView>(R.id.tvStatus)
                        .setTextColor(ContextCompat.getColor(context, R.color.black))
                    itemView.findViewById<ConstraintLayout>(R.id.progressContainer).visibility =
                        View.GONE
                    if (data.condition == PreConditionType.ENSEMBLE_STATUS || data.condition == PreConditionType.SOLROVO_STATUS) {
                        // The progress panel is shown only when the new status message contains
                        // the firmware upgrade progress string. Any other ENSEMBLE_STATUS or
                        // SOLROVO_STATUS message hides it.
                        if (data.conditionStatusMsg?.contains(
                                itemView.context.getString(R.string.functional_test_firmware_upgrade_progress)
                            ) == true
                        ) {
                            // Ensemble update in progress, so display progress bar with time left
                            Timber.i("Ensemble update in progress.. display progress bar with time left")
                            itemView.findViewById<ConstraintLayout>(R.id.progressContainer).visibility =
                                View.VISIBLE
                            // progress is a string that is parsed as a double and floored, so
                            // "42.7" shows as 42%, and a null or non-numeric value shows as 0%.
                            val essProgressInt =
                                floor(data.progress?.toDoubleOrNull() ?: 0.0).toInt()
                            itemView.findViewById<TextView>(R.id.tvProgressCount).text =
                                "$essProgressInt%"
                            val ensembleInfo = SiteDataManager.getInstance().ensembleFirmwareInfo
                            val essTotalDuration = ensembleInfo?.siteSync?.totalDuration
                            // If getEnsembleStatusString returns null, the fixed message asking
                            // not to power cycle the devices is shown instead.
                            itemView.findViewById<TextView>(R.id.tvPowerCycle).text =
                                SystemUtils.getEnsembleStatusString(
                                    itemView.context,
                                    essTotalDuration
                                )
                                    ?: itemView.context.getString(R.string.please_do_not_power_cycle_the_devices_when_the_the_upgrade_is_in_progress)
                            // The bar parses the string as a float and converts it with toInt,
                            // which truncates toward zero, so "42.7" gives 42, the same as the
                            // floored text for non-negative values; an unparseable value gives 0.
                            itemView.findViewById<ProgressBar>(R.id.pbDownloadingStatus).progress =
                                data.progress?.toFloatOrNull()?.toInt() ?: 0
                            // A null, non-integer or non-positive byte rate gives an empty speed,
                            // so only the time left is shown; "1024.5", for example, fails
                            // toIntOrNull and also shows no speed.
                            val prBytesPerSec = data.latestBytesPerSec?.toIntOrNull() ?: 0
                            val downloadingSpeed =
                                if (prBytesPerSec <= 0) "" else "(${
                                    prBytesPerSec.formatBytesPerSec(itemView.context)
                                })"
                            itemView.findViewById<TextView>(R.id.tvEssUpdateStatus).text =
                                "${data.timeLeft} $downloadingSpeed"
                        } else {
                            itemView.findViewById<ConstraintLayout>(R.id.progressContainer).visibility =
                                View.GONE
                        }
                    }
                }
            }
            // The status text is set after the branch above; the firmware-progress check reads
            // the message from data directly.
            itemView.findViewById<AppCompatTextView>(R.id.tvStatus).text = data.conditionStatusMsg
        }
    }
}
