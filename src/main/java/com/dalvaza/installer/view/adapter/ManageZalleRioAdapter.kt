/*
 * Lists grid profiles with a name, a downloaded marker and an options menu, and filters them by
 * name. dataSet keeps the full list and localDataSet the visible one; the filter always reads
 * dataSet, and publishResults replaces localDataSet, so row positions index the filtered list.
 * Each view holder builds one PopupMenu in its init. Tapping the more-options icon relabels the
 * download item and shows that menu, and choosing an item passes the profile at the holder's
 * current position to the listener.
 */
package com.dalvaza.installer.view.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView

import androidx.appcompat.widget.PopupMenu
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView

import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.GridProfilesResponse
import android.widget.TextView

// Views of the layout, looked up by id (they stood for kotlinx.android.synthetic).
private val View.ivDownloaded: View get() = findViewById(R.id.ivDownloaded)
private val View.tvProfileName: TextView get() = findViewById(R.id.tvProfileName)

class ManageZalleRioAdapter(
    private val dataSet: ArrayList<GridProfilesResponse.ZalleRio?>,
    private val listener: OnProfileOptionClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), Filterable {

    // Starts as the same list object as dataSet; after filtering it points to a new list, or back
    // to dataSet when the query is empty.
    var localDataSet = dataSet

    interface OnProfileOptionClickListener {
        fun onOptionClick(
            profile: GridProfilesResponse.ZalleRio?,
            id: Int
        )
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.view_grid_profile, parent,
            false
        )

        return ZalleRioViewHolder(view, listener)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = (holder as ZalleRioViewHolder)
        val item = localDataSet[position]
        // A null entry binds nothing, so the row keeps the views of whatever it showed before.
        item?.let { profile ->
            holder.apply {
                itemView.apply {
                    tvProfileName.text = profile.profileNameWithVersion
                    ivDownloaded.isVisible = profile.isDownloaded
                    findViewById<ImageView>(R.id.ivMoreOptions).apply {

                        // The listener is set again on every bind, so the captured profile always
                        // matches the row currently shown in this recycled view.
                        this.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                //display the popup
                                val menuItem = viewHolder.popup.menu.findItem(R.id.download)
                                // The download item reads "update" when the profile is already
                                // downloaded and "download" otherwise.
                                menuItem.title = viewHolder.itemView.context.getString(if (profile.isDownloaded)  R.string.update else R.string.download)
                                viewHolder.popup.show()
                            }
                        })
                    }
                }
            }
        }
    }

    override fun getItemCount(): Int {
        return localDataSet.size
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(charSequence: CharSequence?): FilterResults {
                val charString = charSequence.toString()
                var filteredList = dataSet
                // An empty query skips matching and returns dataSet itself, which restores the
                // full list.
                if (charString.isNotEmpty()) {
                    val filteredListChild = ArrayList<GridProfilesResponse.ZalleRio?>()
                    if (filteredList == null) {
                        filteredList = ArrayList()
                    }
                    // Matching is a case-insensitive substring test on profileNameWithVersion; for
                    // example, the query "v2" keeps "Grid V2.1". Null entries and null names never
                    // match.
                    for (item in filteredList) {
                        if (item?.profileNameWithVersion?.lowercase()
                                ?.contains(charString.lowercase()) == true
                        )
                            filteredListChild.add(item)
                    }
                    filteredList = filteredListChild

                }
                val filterResults = FilterResults()
                filterResults.values = filteredList
                return filterResults
            }

            @Suppress("UNCHECKED_CAST")
            override fun publishResults(charSequence: CharSequence?, filterResults: FilterResults?) {
                // The cast relies on performFiltering always putting an ArrayList of profiles into
                // values.
                localDataSet = filterResults?.values as ArrayList<GridProfilesResponse.ZalleRio?>
                notifyDataSetChanged()
            }
        }
    }

    // Declared inner so the menu handler can read the adapter's current localDataSet.
    inner class ZalleRioViewHolder(view: View, listener: OnProfileOptionClickListener) :
        RecyclerView.ViewHolder(view) {
        val popup: PopupMenu = PopupMenu(
            itemView.context,
            itemView.findViewById(R.id.ivMoreOptions)
        )

        init {
            popup.menuInflater.inflate(R.menu.grid_profile_options, popup.menu)

            popup.setOnMenuItemClickListener { menuItem ->
                try {
                    // adapterPosition is -1 while the holder has no position; the resulting index
                    // exception is caught, and the choice is dropped without reaching the
                    // listener.
                    val item = localDataSet[adapterPosition]
                    listener.onOptionClick(item, menuItem.itemId)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // Returning true marks the menu click as handled.
                true
            }
        }


    }
}
