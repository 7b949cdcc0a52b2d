/*
 * Lists Place suggestions, with each row showing the place's main text and description and one
 * icon chosen for the whole list. onCreateViewHolder attaches onClickListener to each row's root
 * view, and onBindViewHolder tags that view with its Place so the listener can tell which place
 * was tapped.
 */
package com.dalvaza.installer.view.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.Place

class SystemsLocationAdapter(
    var places: ArrayList<Place>,
    val onClickListener: View.OnClickListener?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * When true, every row shows the recent icon instead of the location icon; setting it does not
     * refresh rows already bound.
     */
    var isRecentSearch: Boolean = false
    override fun getItemCount(): Int {
        return places.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as SystemsLocationViewHolder
        val place = places[position]
        holder.itemView.tag = place
        holder.itemView.findViewById<AppCompatTextView>(R.id.tvLocation).text =
            place?.structuredFormatting?.mainText
        holder.itemView.findViewById<AppCompatTextView>(R.id.tvAddress).text = place?.description
        holder.itemView.findViewById<AppCompatImageView>(R.id.ivLocation)
            .setImageResource(if (isRecentSearch) R.drawable.ic_recent else R.drawable.ic_location)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // onClickListener must be non-null by the time rows are created, otherwise the !! throws
        // here.
        return SystemsLocationViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(
                    R.layout.item_view_system_location,
                    parent,
                    false
                ), onClickListener!!

        )
    }

    class SystemsLocationViewHolder(itemView: View, onClickListener: View.OnClickListener) :
        RecyclerView.ViewHolder(itemView) {
        init {
            itemView.setOnClickListener(onClickListener)
        }
    }
}
