/*
 * Shows FAQResponse items in one row layout. A row whose serialNo is -1 shows only its header
 * section with the title. Any other row shows its content section with the title and sends clicks
 * to clickListener. A null data list gives zero rows.
 */
package com.dalvaza.installer.view.support.faq

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.FAQResponse
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout

private val View.contentLayout: ConstraintLayout
    get() = findViewById(R.id.contentLayout)

private val View.headerLayout: ConstraintLayout
    get() = findViewById(R.id.headerLayout)

private val View.text_header: AppCompatTextView
    get() = findViewById(R.id.text_header)

private val View.textview_faq_item: TextView
    get() = findViewById(R.id.textview_faq_item)

class FAQListAdapter(private var data: List<FAQResponse>?, private val clickListener: (FAQResponse) -> Unit) : RecyclerView.Adapter<FAQListAdapter.FAQViewHolder>()
{

    override fun onBindViewHolder(holder: FAQViewHolder, position: Int) {
        holder.bind(data?.get(position), clickListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FAQViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.list_item_faq,
            parent,
            false)
        return FAQViewHolder(view)
    }

    override fun getItemCount(): Int {
        return data?.size ?: 0
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    // Each position gets its own view type. RecyclerView reuses holders only within a view type,
    // so a holder is rebound only at the position it was created for.
    override fun getItemViewType(position: Int): Int {
        return position
    }

    class FAQViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        fun bind(item: FAQResponse?, clickListener: (FAQResponse) -> Unit)
        {
            // A null item has a null serialNo, which is not -1, so it takes the content branch.
            val isCategoryHeader = item?.serialNo == -1
            if (isCategoryHeader)
            {
                itemView.contentLayout.visibility = View.GONE
                itemView.headerLayout.visibility = View.VISIBLE
                itemView.text_header.text = item?.title
            }
            else
            {
                itemView.headerLayout.visibility = View.GONE
                itemView.contentLayout.visibility = View.VISIBLE
                // The header branch never makes text_header visible again. This relies on each
                // holder being rebound only at its own position.
                itemView.text_header.visibility = View.GONE
                itemView.textview_faq_item.text = item?.title.toString()
                // The click listener is set only on content rows. Header rows do not respond to
                // clicks.
                itemView.setOnClickListener { clickListener(item!!) }
            }
        }
    }
}
