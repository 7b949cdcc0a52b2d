/*
 * Renders a numbered vertical chain of steps, taking each step's title from headerSet and its
 * description from dataSet at the same index. The row count comes from dataSet alone. Connectors
 * are hidden at both ends, so the chain starts at the first step and stops at the last.
 */
package com.dalvaza.installer.view.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.dalvaza.installer.R
import com.dalvaza.installer.view.custom.DashLineView

class ProvisionHelperAdapter(
    private val headerSet: Array<String>?,
    private val dataSet: Array<String>?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    class ProvisionHelperViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun getItemCount(): Int {
        /**
         * Only dataSet decides the count; a shorter headerSet gives null titles through getOrNull.
         */
        return dataSet?.size ?: 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // onCreateViewHolder only ever creates this holder type, so the cast holds.
        val itemView = (holder as ProvisionHelperViewHolder).itemView ?: return

        // The first row has nothing above it, so its top connector is removed.
        itemView.findViewById<View>(R.id.rlTop).visibility =
            if (position == 0) View.GONE else View.VISIBLE
        // The top dash copies rlTop's visibility, so this must run after the previous assignment.
        itemView.findViewById<DashLineView>(R.id.dashTop).visibility =
            itemView.findViewById<View>(R.id.rlTop).visibility
        // With four steps, position 3 hides the bottom dash. The fallback to 1 is never reached,
        // because a null dataSet means zero rows are bound.
        itemView.findViewById<DashLineView>(R.id.dashBottom).visibility =
            if (position == (dataSet?.size ?: 1) - 1) View.GONE else View.VISIBLE
        // The arrow copies the bottom dash and relies on the line above having run first.
        itemView.findViewById<ImageView>(R.id.iv_arrow).visibility =
            itemView.findViewById<DashLineView>(R.id.dashBottom).visibility

        // Serials are one-based: position 0 shows "1".
        itemView.findViewById<AppCompatTextView>(R.id.tv_serial).text =
            "${position + 1}"
        // getOrNull yields null text when there is no header at this index.
        itemView.findViewById<AppCompatTextView>(R.id.tv_title).text =
            headerSet?.getOrNull(
                position,
            )
        itemView.findViewById<AppCompatTextView>(R.id.tv_desc).text =
            dataSet?.getOrNull(
                position,
            )
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ProvisionHelperViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_view_provisioning_helper,
                parent,
                false
            )
        )
    }
}
