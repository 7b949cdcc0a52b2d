/*
 * Shows the titles in headerSet as a numbered vertical chain of steps. The dashed connectors above
 * and below each row are hidden on the first and last rows, so the chain has no loose ends. The
 * row count is the size of headerSet, or 0 when it is null. The description view is always hidden.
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

class EnvoyReplacementAdapter(private val headerSet: Array<String>?, descSet: Array<String>?) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int {
        return headerSet?.size ?: 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return EnvoyReplacementHelperViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_view_provisioning_helper,
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        with(holder as EnvoyReplacementHelperViewHolder) {
            itemView?.apply {
                // rlTop is hidden on the first row. dashTop copies rlTop's visibility, so rlTop
                // must be set before dashTop is read.
                findViewById<View>(R.id.rlTop).visibility =
                    if (position == 0) View.GONE else View.VISIBLE
                findViewById<DashLineView>(R.id.dashTop).visibility =
                    findViewById<View>(R.id.rlTop).visibility
                // The last index is size - 1. With 3 titles, row 0 hides the top connector and row
                // 2 hides the bottom dash and the arrow. The iv_arrow line copies dashBottom, so
                // it depends on this line running first.
                findViewById<DashLineView>(R.id.dashBottom).visibility =
                    if (position == (headerSet?.size ?: 1) - 1) View.GONE else View.VISIBLE
                findViewById<ImageView>(R.id.iv_arrow).visibility =
                    findViewById<DashLineView>(R.id.dashBottom).visibility
                // The serial number is 1-based, so row 0 shows "1".
                findViewById<AppCompatTextView>(R.id.tv_serial).text =
                    (position + 1).toString()
                // getOrNull yields null instead of throwing when the position is out of range.
                findViewById<AppCompatTextView>(R.id.tv_title).text =
                    headerSet?.getOrNull(position)
                findViewById<AppCompatTextView>(R.id.tv_desc).visibility = View.INVISIBLE

            }
        }
    }

    class EnvoyReplacementHelperViewHolder(v: View) : RecyclerView.ViewHolder(v)
}
