/*
 * Shows one flat FAQ list in which section headers and questions share a single row layout. bind
 * shows either the header or the content section for each item, and only question rows forward
 * taps to clickListener with their FAQResponse.
 */
package com.dalvaza.installer.view.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.FAQResponse

class FAQListAdapter(
    private var data: List<FAQResponse?>?,
    private val clickListener: (FAQResponse?) -> Unit

    ) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    class FAQViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(item: FAQResponse?, clickListener: (FAQResponse?) -> Unit) {
            // A serial number of -1 marks a section header row
            if (item != null && item.sl_no == -1) {
                itemView.findViewById<ConstraintLayout>(R.id.contentLayout).visibility = View.GONE
                itemView.findViewById<ConstraintLayout>(R.id.headerLayout).visibility = View.VISIBLE
                itemView.findViewById<AppCompatTextView>(R.id.text_header).text = item.title
            } else {
                itemView.findViewById<ConstraintLayout>(R.id.headerLayout).visibility = View.GONE
                itemView.findViewById<ConstraintLayout>(R.id.contentLayout).visibility = View.VISIBLE
                itemView.findViewById<AppCompatTextView>(R.id.text_header).visibility = View.GONE
                // A null item or a null title is shown as the text "null", because toString is
                // called on the nullable result.
                itemView.findViewById<TextView>(R.id.textview_faq_item).text = item?.title.toString()
                itemView.setOnClickListener { clickListener(item) }
            }
        }
    }

    override fun getItemCount(): Int {
        // A null list yields zero rows.
        return this.data?.size ?: 0
    }
    /**
     * Ids equal positions, so they identify places in the list rather than particular FAQ entries.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Each position gets its own view type, so a holder is only reused for the same position, at
     * the cost of one inflated row per position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as FAQViewHolder).bind(data?.get(position), clickListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_faq, parent, false)

        return FAQViewHolder(view)
    }
}
