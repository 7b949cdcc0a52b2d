/*
 * Feeds a RecyclerView from a nullable list of SupportNewItems and shows each one as either a
 * header row or a clickable item row. getItemViewType reads each item's type, and
 * onCreateViewHolder inflates the layout and holder for that type. onBindViewHolder then casts the
 * holder back using the same header test, so both steps must decide the type alike. A null list
 * yields zero rows. Item rows pass their bound item to the adapter's click callback, and header
 * rows take no clicks.
 */
package com.dalvaza.installer.view.support

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.runtime.internal.StabilityInferred
import androidx.recyclerview.widget.RecyclerView
import com.dalvaza.installer.R
import com.dalvaza.installer.utils.Constants

@StabilityInferred(parameters = 0)
class SupportItemNewListAdapter(
    private val items: ArrayList<SupportNewUIFragment.SupportNewItems>?,
    private val clickListener: (SupportNewUIFragment.SupportNewItems?) -> Unit,
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemViewType(position: Int): Int {
        // A null item or a null type falls back to the header type, so that position gets the
        // header layout.
        return items?.get(position)?.type ?: Constants.SupportViewType.TYPE_SUPPORT_HEADER
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The type is worked out again here, and the casts below hold only because
        // onCreateViewHolder built the holder class for this same type.
        if (getItemViewType(position) == Constants.SupportViewType.TYPE_SUPPORT_HEADER) {
            (holder as SupportViewHolderHeader).bind(items?.get(position))
        } else {
            (holder as SupportViewHolder).bind(items?.get(position), clickListener)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == Constants.SupportViewType.TYPE_SUPPORT_HEADER) {
            val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.list_item_support_header, parent, false)
            SupportViewHolderHeader(itemView)
        } else {
            val itemView =
                LayoutInflater.from(parent.context).inflate(R.layout.list_item_support, parent, false)
            SupportViewHolder(itemView)
        }
    }

    override fun getItemCount(): Int = items?.size ?: 0

    @StabilityInferred(parameters = 0)
    class SupportViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(
            item: SupportNewUIFragment.SupportNewItems?,
            clickListener: (SupportNewUIFragment.SupportNewItems?) -> Unit,
        ) {
            itemView.apply {
                val title = findViewById<TextView>(R.id.tvItem)
                val newIcon = findViewById<TextView>(R.id.tvNew)
                val description = findViewById<TextView>(R.id.tvDescription)
                val divider = findViewById<View>(R.id.itemDivider)

                title.text = item?.title
                // The badge shows only when isNewlyAdded is true; null or false hides it.
                newIcon.visibility = if (item?.isNewlyAdded == true) View.VISIBLE else View.GONE
                description.visibility =
                    if (item?.subTitle?.isNotBlank() == true) View.VISIBLE else View.GONE
                description.text = item?.subTitle
                // The divider hides only when displayDivider is false; a null value or a null item
                // keeps it visible.
                divider.visibility = if (item?.displayDivider != false) View.VISIBLE else View.GONE

                // The listener is set on every bind, so a recycled row reports the item it shows
                // now and not one bound earlier.
                this.setOnClickListener {
                    clickListener(item)
                }
            }
        }
    }

    @StabilityInferred(parameters = 0)
    class SupportViewHolderHeader(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Header rows only set their title, and a null item clears it.
         */
        fun bind(item: SupportNewUIFragment.SupportNewItems?) {
            itemView.apply {
                val title = findViewById<TextView>(R.id.tvTitle)
                title.text = item?.title
            }
        }
    }
}
