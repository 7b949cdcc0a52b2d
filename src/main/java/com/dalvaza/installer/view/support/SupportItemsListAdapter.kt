/*
 * Shows a nullable list of strings as tappable support rows in a RecyclerView, and one row can
 * carry a count badge. The badge belongs to the row whose text equals the localized notice string.
 * updateNoticesCount stores the count in the adapter and asks that row to rebind, and
 * onBindViewHolder passes the stored count to every holder. A null list yields zero rows.
 */
package com.dalvaza.installer.view.support

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.compose.runtime.internal.StabilityInferred
import androidx.recyclerview.widget.RecyclerView
import com.dalvaza.installer.R

@StabilityInferred(parameters = 0)
class SupportItemsListAdapter(
    private val items: ArrayList<String>?,
    private val clickListener: (String?) -> Unit,
) :
    RecyclerView.Adapter<SupportItemsListAdapter.SupportViewHolder>() {

    /**
     * Shared by every bind, but only the notice row uses it. It starts at 0, so no badge shows
     * until a positive count arrives.
     */
    private var noticeCount = 0

    fun updateNoticesCount(context: Context, count: Int) {
        val index = items?.indexOf(context.getString(R.string.notice))
        // Stored before the change request so that the rebind reads the new value.
        noticeCount = count
        index?.let {
            notifyItemChanged(it)
        }
    }

    override fun onBindViewHolder(holder: SupportViewHolder, position: Int) {
        holder.bind(items?.get(position), noticeCount, clickListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SupportViewHolder {
        val itemView =
            LayoutInflater.from(parent.context).inflate(R.layout.list_item_support, parent, false)
        return SupportViewHolder(itemView)
    }

    override fun getItemCount(): Int = items?.size ?: 0

    @StabilityInferred(parameters = 0)
    class SupportViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(
            item: String?,
            count: Int,
            clickListener: (String?) -> Unit,
        ) {
            itemView.apply {
                val textSupport = findViewById<TextView>(R.id.tvItem)
                textSupport.text = item
                // Both the text and the count must match. Count 3 on the notice row shows "3",
                // while a count of 0 or less hides the badge.
                if (item == context.getString(R.string.notice) && count > 0) {
                    this.findViewById<AppCompatTextView>(R.id.tvCount).visibility = View.VISIBLE
                    this.findViewById<AppCompatTextView>(R.id.tvCount).text = count.toString()
                } else {
                    this.findViewById<AppCompatTextView>(R.id.tvCount).visibility =
                        View.GONE
                }
                // Set again on each bind so that a recycled row reports its current string.
                this.setOnClickListener {
                    clickListener(item)
                }
            }
        }
    }
}
