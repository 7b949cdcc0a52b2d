/*
 * Shows one row per Encharge power status in a RecyclerView, with the serial number, the power
 * state and, when a power value exists, a scaled wattage with an icon. A row is drawn in red when
 * its serial number is among those that Utility.getFaultyEnchargeSerialNumbers returns for the
 * current mode, and greyish brown otherwise. The adapter gives each holder the whole item list
 * when it creates the holder, and the current mode on each bind, so the faulty check always covers
 * the full list.
 */
package com.dalvaza.installer.view.systems.livestatus

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.dalvaza.installer.R
import com.dalvaza.installer.core.data.envoy.EnchargePowerStatus
import com.dalvaza.installer.utils.Utility
import timber.log.Timber

/**
 * items is passed by reference to every view holder, so later faulty checks see any change made to
 * this list; mode may be null and is passed on unchanged.
 */
class EnchargeStatusFunctionValidationAdapter(
    private val items: ArrayList<EnchargePowerStatus>,
    private var mode: String?,
) :
    RecyclerView.Adapter<EnchargeStatusFunctionValidationAdapter.EnchargePowerStatusViewHolder>() {

    /**
     * The faulty set depends on mode, so a mode change can recolour any row, which is why every
     * row is rebound rather than one position.
     */
    fun updateMode(newMode: String?) {
        mode = newMode
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: EnchargePowerStatusViewHolder, position: Int) {
        holder.bind(items[position], mode)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): EnchargePowerStatusViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_view_encharge_status, parent, false)
        // Each holder receives the same items list the adapter holds, and bind uses it to compute
        // the faulty serial numbers.
        return EnchargePowerStatusViewHolder(view, items)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    class EnchargePowerStatusViewHolder(
        itemView: View,
        private val enchargeList: ArrayList<EnchargePowerStatus>
    ) :
        RecyclerView.ViewHolder(itemView) {
        /**
         * Both branches of each check set every property they touch, so a recycled row never keeps
         * the visibility, colour or icon of its previous item. For a null item bind changes
         * nothing.
         */
        fun bind(item: EnchargePowerStatus?, mode: String?) {
            item?.let {
                itemView.findViewById<AppCompatTextView>(R.id.tvItemHeading).text = item.serialNum
                itemView.findViewById<AppCompatTextView>(R.id.tvItemSubHeading).text =
                    item.powerState
                // With no power value the rating view is hidden and its start icon is cleared, so
                // a reused row cannot show a stale icon.
                if (item.power == null) {
                    itemView.findViewById<AppCompatTextView>(R.id.tvPowerRating).visibility =
                        View.GONE
                    itemView.findViewById<AppCompatTextView>(R.id.tvPowerRating)
                        .setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null)
                } else {
                    itemView.findViewById<AppCompatTextView>(R.id.tvPowerRating).visibility =
                        View.VISIBLE
                    // The shown figure is the power value divided by 16 with " W" appended; for
                    // example a power of 3200 is shown as 200 followed by W.
                    itemView.findViewById<AppCompatTextView>(R.id.tvPowerRating).text =
                        (item.power?.div(16)).toString()
                            .plus(" W")
                    itemView.findViewById<AppCompatTextView>(R.id.tvPowerRating).setCompoundDrawablesRelativeWithIntrinsicBounds(
                        itemView.context.getDrawable(R.drawable.ic_power_dark), null, null, null
                    )
                }

                Timber.i("[Encharge Health Check] mode : $mode")
                // The faulty list is rebuilt from the full enchargeList on every bind, so binding
                // n rows runs it n times; a row counts as faulty only on an exact serial number
                // match.
                if (Utility.getFaultyEnchargeSerialNumbers(enchargeList, mode).contains(item.serialNum)) {
                    Timber.i("[Encharge Health Check] Encharge SN : ${item.serialNum} is faulty")
                    itemView.findViewById<AppCompatTextView>(R.id.tvItemHeading)
                        .setTextColor(
                            ContextCompat.getColor(
                                itemView.context,
                                R.color.lightish_red
                            )
                        )
                    itemView.findViewById<AppCompatTextView>(R.id.tvPowerRating)
                        .setTextColor(
                            ContextCompat.getColor(
                                itemView.context,
                                R.color.lightish_red
                            )
                        )
                    itemView.findViewById<AppCompatTextView>(R.id.tvPowerRating)
                        .setCompoundDrawablesRelativeWithIntrinsicBounds(
                            itemView.context.getDrawable(R.drawable.ic_power_red),
                            null,
                            null,
                            null
                        )

                } else {
                    itemView.findViewById<AppCompatTextView>(R.id.tvItemHeading)
                        .setTextColor(
                            ContextCompat.getColor(
                                itemView.context,
                                R.color.greyish_brown
                            )
                        )
                    itemView.findViewById<AppCompatTextView>(R.id.tvPowerRating)
                        .setTextColor(
                            ContextCompat.getColor(
                                itemView.context,
                                R.color.greyish_brown
                            )
                        )
                    itemView.findViewById<AppCompatTextView>(R.id.tvPowerRating)
                        .setCompoundDrawablesRelativeWithIntrinsicBounds(
                            itemView.context.getDrawable(R.drawable.ic_power_dark),
                            null,
                            null,
                            null
                        )
                }
            }
        }
    }
}
