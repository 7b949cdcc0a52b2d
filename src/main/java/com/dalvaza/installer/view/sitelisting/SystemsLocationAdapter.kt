/*
 * Shows a list of places, either location results or recent searches, in a RecyclerView. Each
 * bound row carries its Place as the view tag, so the one shared click listener can tell which
 * place was tapped. Calling updateDataSet swaps the list and the icon mode together and redraws
 * every row.
 */
package com.dalvaza.installer.view.sitelisting

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.Place

class SystemsLocationAdapter(
    private var places: ArrayList<Place>,
    private val onClickListener: View.OnClickListener
) : RecyclerView.Adapter<SystemsLocationAdapter.SystemsLocationViewHolder>() {

    /**
     * The listener is attached once when a row is inflated; the row's current Place comes from the
     * tag set during binding.
     */
    class SystemsLocationViewHolder(view: View, onClickListener: View.OnClickListener) : RecyclerView.ViewHolder(view) {
        init {
            itemView.setOnClickListener(onClickListener)
        }
    }

    // Whether the list shows recent searches instead of location results
    private var isRecentSearch = false

    /**
     * Replaces the whole list rather than diffing it, so the recent-search icon applies to all
     * rows at once.
     */
    fun updateDataSet(newDataSet:ArrayList<Place>,isRecentSearch: Boolean){
    places = newDataSet
    this.isRecentSearch = isRecentSearch
        notifyDataSetChanged()
    }
    override fun onBindViewHolder(holder: SystemsLocationViewHolder, position: Int) {
        val place = places[position]
        // Rows are recycled, so the tag is reset on every bind to keep clicks from reporting an
        // earlier place.
        holder.itemView.tag = place
        holder.itemView.findViewById<AppCompatTextView>(R.id.tvLocation).text =
            place?.structuredFormatting?.mainText
        holder.itemView.findViewById<AppCompatTextView>(R.id.tvAddress).text =
            place?.description
        // The icon is set in both cases so a recycled row never keeps the icon from its earlier
        // mode.
        holder.itemView.findViewById<AppCompatImageView>(R.id.ivLocation).setImageResource(
            if (isRecentSearch) R.drawable.ic_recent else R.drawable.ic_location
        )
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SystemsLocationViewHolder {
        return SystemsLocationViewHolder(LayoutInflater.from(parent.context).inflate(
            R.layout.item_view_system_location, parent, false)
        , onClickListener = onClickListener)
    }

    override fun getItemCount() = places.size
}
