/*
 * Shows a fixed list of ProvisionStatus entries as two kinds of rows: header rows and status rows.
 * An entry with a non-null headerText becomes a header row, and every other entry becomes a status
 * row. getItemViewType picks the kind, onCreateViewHolder inflates the matching layout for it, and
 * onBindViewHolder fills that layout in. A status row shows a tick, an error icon or a spinner
 * depending on the entry's state. It also splits statusText at ":" into a label and a value, and
 * greys out and italicises the value from the "waiting" resource string onward.
 */
package com.dalvaza.installer.view.adapter

import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.State
import com.dalvaza.installer.model.data.envoy.ProvisionStatus
import com.github.ybq.android.spinkit.SpinKitView

class EnvoyProvisionAdapter(private val dataSet: List<ProvisionStatus>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount() = dataSet.size

    override fun getItemViewType(position: Int): Int {
        // 0 means header and 1 means status. An entry that has both headerText and statusText
        // counts as a header, so its state and statusText are never shown.
        return if (dataSet[position].headerText != null)
            0
        else 1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        // Any view type other than 0 gets the status layout.
        return if (viewType == 0)
            HeaderViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.item_view_provision_header, parent, false
                )
            )
        else
            StatusViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.item_view_provision_status, parent, false
                )
            )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is StatusViewHolder) {
            val item = dataSet[position]
            // Each branch sets both the icon and the spinner, because a recycled holder keeps the
            // visibility from the row it showed before. COMPLETE and INCOMPLETE show an icon and
            // hide the spinner, and every other state shows the spinner.
            when (item.state) {
                State.COMPLETE -> {
                    holder.itemView.findViewById<ImageView>(R.id.status_icon).visibility =
                        View.VISIBLE
                    holder.itemView.findViewById<ImageView>(R.id.status_icon)
                        .setImageResource(R.drawable.ic_tick_s_dark)
                    holder.itemView.findViewById<View>(R.id.enSpinnerInterop).visibility =
                        View.GONE
                }
                State.INCOMPLETE -> {
                    holder.itemView.findViewById<ImageView>(R.id.status_icon).visibility =
                        View.VISIBLE
                    holder.itemView.findViewById<ImageView>(R.id.status_icon)
                        .setImageResource(R.drawable.ic_error_o)
                    holder.itemView.findViewById<View>(R.id.enSpinnerInterop).visibility =
                        View.GONE
                }
                else -> {
                    // INVISIBLE rather than GONE keeps the icon's space, so the text does not
                    // shift while the spinner is shown.
                    holder.itemView.findViewById<ImageView>(R.id.status_icon).visibility =
                        View.INVISIBLE
                    holder.itemView.findViewById<View>(R.id.enSpinnerInterop).visibility =
                        View.VISIBLE
                }
            }
            // The text views are only written when statusText splits into exactly two parts. For
            // example, "Grid:ok" gives the label "Grid" and the value "Ok", while "a:b:c" gives
            // three parts and is left unwritten.
            item.statusText?.let {
                val status = it.split(":")
                if (status.size == 2) {
                    holder.itemView.findViewById<AppCompatTextView>(R.id.tv_status).text =
                        status[0].capitalize()
                    val statusText = status[1].capitalize()
                    val spannableStatusText = SpannableString(statusText)
                    val subStringToSpannable = holder.itemView.context.getString(R.string.waiting)
                    // indexOf is case-sensitive and runs on the already capitalised value, so a
                    // match at the very start must match the capitalised form. -1 means the
                    // substring is absent and no styling is applied.
                    val index = statusText.indexOf(subStringToSpannable)
                    if (index > -1) {
                        // The colour span and the italic span both cover the range from the first
                        // match to the end of the value, [index, length).
                        spannableStatusText.setSpan(
                            ForegroundColorSpan(
                                ContextCompat.getColor(
                                    holder.itemView.context, R.color.black_30
                                )
                            ),
                            index,
                            statusText.length,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                        spannableStatusText.setSpan(
                            StyleSpan(Typeface.ITALIC),
                            index,
                            statusText.length,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                    }
                    holder.itemView.findViewById<AppCompatTextView>(R.id.tv_status_value).text =
                        spannableStatusText
                }
            }
        } else if (holder is HeaderViewHolder) {
            // Header rows only set the label text from headerText.
            val item = dataSet[position]
            holder.itemView.findViewById<AppCompatTextView>(R.id.label).text = item.headerText
        }
    }

    /**
     * The holders store no view references, so every bind looks the views up by id.
     */
    inner class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    inner class StatusViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
