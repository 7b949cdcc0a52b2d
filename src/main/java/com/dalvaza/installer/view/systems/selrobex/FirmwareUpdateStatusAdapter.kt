/*
 * Shows a list of firmware update statuses in a RecyclerView, one row per entry, each inflated
 * from item_view_firmware_update_status. onBindViewHolder passes the entry at each position to the
 * holder's setData. setData first picks which of five row views are visible from the entry's
 * state, then writes the status text. The text step reads the visibility the first step just set,
 * so the two steps must run in that order.
 */
package com.dalvaza.installer.view.systems.selrobex

import android.annotation.SuppressLint
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.FirmwareUpdateState
import com.dalvaza.installer.model.data.FirmwareUpdateStatus
import com.github.ybq.android.spinkit.SpinKitView

class FirmwareUpdateStatusAdapter(private val dataSet: List<FirmwareUpdateStatus>) :
    RecyclerView.Adapter<FirmwareUpdateStatusAdapter.StatusViewHolder>() {

    inner class StatusViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        @SuppressLint("SetTextI18n")
        fun setData(data: FirmwareUpdateStatus) {
            // Every branch sets the visibility of all five views, so a recycled row never keeps
            // the visibility of an earlier state.
            when (data.state) {
                // Online progress shows only the progress text view; the icon, spinner, hyphen and
                // plain status text are hidden.
                FirmwareUpdateState.PROGRESS_ONLINE -> {
                    itemView.findViewById<ImageView>(R.id.updateStatusIcon).visibility =
                        View.GONE
                    itemView.findViewById<AppCompatTextView>(R.id.tvUpdateProgressStatus).visibility =
                        View.VISIBLE
                    itemView.findViewById<AppCompatTextView>(R.id.tvUpdateStatus).visibility =
                        View.GONE
                    itemView.findViewById<SpinKitView>(R.id.progressIndicator).visibility =
                        View.GONE
                    itemView.findViewById<TextView>(R.id.tvHypen).visibility = View.GONE
                }

                // Pending shows the hyphen view next to the status text, with no icon or spinner.
                FirmwareUpdateState.PENDING -> {
                    itemView.findViewById<ImageView>(R.id.updateStatusIcon).visibility =
                        View.GONE
                    itemView.findViewById<SpinKitView>(R.id.progressIndicator).visibility =
                        View.GONE
                    itemView.findViewById<TextView>(R.id.tvHypen).visibility = View.VISIBLE
                    itemView.findViewById<AppCompatTextView>(R.id.tvUpdateStatus).visibility =
                        View.VISIBLE
                    itemView.findViewById<AppCompatTextView>(R.id.tvUpdateProgressStatus).visibility =
                        View.GONE
                }

                // Complete shows the tick icon beside the status text.
                FirmwareUpdateState.COMPLETE -> {
                    itemView.findViewById<ImageView>(R.id.updateStatusIcon).apply {
                        visibility = View.VISIBLE
                        setImageResource(R.drawable.ic_tick_s_dark)
                    }
                    itemView.findViewById<AppCompatTextView>(R.id.tvUpdateStatus).visibility =
                        View.VISIBLE
                    itemView.findViewById<SpinKitView>(R.id.progressIndicator).visibility =
                        View.GONE
                    itemView.findViewById<TextView>(R.id.tvHypen).visibility = View.GONE
                    itemView.findViewById<AppCompatTextView>(R.id.tvUpdateProgressStatus).visibility =
                        View.GONE
                }

                else -> {
                    // Any other state shows the spinner beside the status text, which is also set
                    // to bold.
                    itemView.findViewById<SpinKitView>(R.id.progressIndicator).visibility =
                        View.VISIBLE
                    itemView.findViewById<ImageView>(R.id.updateStatusIcon).visibility =
                        View.GONE
                    itemView.findViewById<AppCompatTextView>(R.id.tvUpdateStatus).apply {
                        visibility = View.VISIBLE
                        setTypeface(typeface, Typeface.BOLD)
                    }
                    itemView.findViewById<TextView>(R.id.tvHypen).visibility = View.GONE
                    itemView.findViewById<AppCompatTextView>(R.id.tvUpdateProgressStatus).visibility =
                        View.GONE
                }
            }
            // Runs after the when block, so the visibility check below sees the state chosen for
            // this entry.
            data.statusText?.let {
                itemView.findViewById<AppCompatTextView>(R.id.tvUpdateStatus).text = it
                // Only PROGRESS_ONLINE makes the progress text visible, so only that state copies
                // statusText into it as well.
                if (itemView.findViewById<AppCompatTextView>(R.id.tvUpdateProgressStatus).visibility == View.VISIBLE) {
                    itemView.findViewById<AppCompatTextView>(R.id.tvUpdateProgressStatus).text =
                        it
                }
            }
        }
    }

    /**
     * Every row uses one layout; it is inflated without attaching to the parent, because
     * RecyclerView attaches it itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StatusViewHolder {
        return StatusViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_view_firmware_update_status,
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: StatusViewHolder, position: Int) {
        // The holder takes the entry at the same position in dataSet.
        holder.setData(dataSet[position])
    }

    /**
     * The row count is the size of dataSet, and rows are read from it by position.
     */
    override fun getItemCount(): Int = dataSet.size
}
