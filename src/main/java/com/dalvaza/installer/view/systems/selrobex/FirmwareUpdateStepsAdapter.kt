/*
 * Lists the items of the firmware update steps dialog in one RecyclerView. getItemViewType returns
 * each item's itemType ordinal, and onCreateViewHolder uses it to inflate the notes layout for
 * ordinal 0 and the steps layout for all others. onBindViewHolder fills only step rows: it looks
 * up the title in headerSet and the description in dataSet, using the item's dataIndex.
 */
package com.dalvaza.installer.view.systems.selrobex

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.dalvaza.installer.R
import com.dalvaza.installer.view.custom.FirmwareUpdateStepsDialog

class FirmwareUpdateStepsAdapter(
    private val headerSet: Array<String>?,
    private val dataSet: Array<String>?,
    private val itemList: List<FirmwareUpdateStepsDialog.FirmwareUpdateDialogItem>
) : RecyclerView.Adapter<FirmwareUpdateStepsAdapter.FirmwareUpdateViewHolder>() {

    class FirmwareUpdateViewHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FirmwareUpdateViewHolder {
        /**
         * View type 0 is the first constant of the item's type enum.
         */
        return if (viewType == 0) {
            FirmwareUpdateViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.item_view_firmware_update_notes,
                    parent,
                    false
                )
            )
        } else {
            FirmwareUpdateViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.item_view_firmware_update_steps,
                    parent,
                    false
                )
            )
        }
    }

    override fun onBindViewHolder(holder: FirmwareUpdateViewHolder, position: Int) {
        val viewType = getItemViewType(position)
        // Notes rows get no data here; they show only what their layout holds.
        if (viewType != 0) {
            holder.itemView.apply {
                // The top view of the row is hidden only for the row at position 0.
                findViewById<View>(R.id.rlTop).visibility =
                    if (position == 0) View.GONE else View.VISIBLE
                // The step number is dataIndex plus one, so a dataIndex of 2 shows "3".
                findViewById<AppCompatTextView>(R.id.tvStep).text =
                    itemList[position].dataIndex?.plus(1).toString()
                // getOrNull gives null text instead of throwing when either array is null or the
                // index is out of range.
                findViewById<AppCompatTextView>(
                    R.id.tvTitle
                ).text = itemList[position].dataIndex?.let { headerSet?.getOrNull(it) }
                // The description is wrapped in parentheses, so "abc" shows as "(abc)".
                findViewById<AppCompatTextView>(
                    R.id.tvDesc
                ).text =
                    "(${itemList[position].dataIndex?.let { dataSet?.getOrNull(it) }})"
            }
        }
    }

    override fun getItemCount(): Int = itemList.size

    override fun getItemViewType(position: Int): Int {
        return itemList[position].itemType.ordinal
    }
}
