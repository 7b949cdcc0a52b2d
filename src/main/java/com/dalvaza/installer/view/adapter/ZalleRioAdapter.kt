/*
 * Shows grid profiles as a checkbox list that a text query can narrow. dataSet holds every profile
 * and localDataSet holds the rows on screen. getFilter builds the subset, and publishResults swaps
 * it in, tells noDataListener whether it is empty and redraws. Check changes go to the shared
 * listener, which can read the profile from the checkbox tag.
 */
package com.dalvaza.installer.view.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.Filter
import android.widget.Filterable

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.GridProfilesResponse

import java.util.Locale

class ZalleRioAdapter(
    private val dataSet: ArrayList<GridProfilesResponse.ZalleRio?>?,
    private val listener: CompoundButton.OnCheckedChangeListener,
    var noDataListener: NoDataListner?
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>(), Filterable {


    /**
     * Starts as a copy of all non-null profiles; a null dataSet gives an empty list.
     */
    private var localDataSet: MutableList<GridProfilesResponse.ZalleRio?> =
        ArrayList(dataSet?.filterNotNull() ?: arrayListOf()).toMutableList()

    override fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(charSequence: CharSequence?): FilterResults {
                val charString = charSequence.toString()

                // An empty query keeps the whole dataSet list object, null entries included,
                // instead of a filtered copy.
                var filteredList: ArrayList<GridProfilesResponse.ZalleRio?>? = dataSet ?: arrayListOf()
                if (charString.isNotEmpty()) {

                    filteredList = ArrayList<GridProfilesResponse.ZalleRio?>()
                    for (contact in dataSet ?: arrayListOf()) {
                        // Case-insensitive substring match in the default locale: the query "v2"
                        // keeps "Grid V2.1", and a null profile or a null name never matches.
                        if (contact?.profileNameWithVersion?.lowercase(Locale.getDefault())?.contains(charString.lowercase(Locale.getDefault())) == true) {
                            filteredList.add(contact)
                        }
                    }
                }

                val filterResults = FilterResults()
                filterResults.values = filteredList

                return filterResults
            }

            override fun publishResults(charSequence: CharSequence?, filterResults: FilterResults?) {
                // performFiltering never stores a null list, so the cast holds.
                localDataSet = filterResults?.values as ArrayList<GridProfilesResponse.ZalleRio?>
                // Receives true when the query matched nothing, so the caller can show an empty
                // state.
                noDataListener?.onNoData(localDataSet.isEmpty())

                notifyDataSetChanged()
            }
        }
    }
    // Provide a reference to the type of views that you are using
    // (custom ViewHolder).
    inner class ZalleRioViewHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun getItemCount() = localDataSet.size

    // Create new views (invoked by the layout manager)
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Create a new view, which defines the UI of the list item
        val view = LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.item_view_grid_profile, viewGroup, false)

        return ZalleRioViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        viewHolder as ZalleRioViewHolder
        val data = localDataSet[position]
        val cb = viewHolder.itemView.findViewById<AppCompatCheckBox>(R.id.cbGridName)
        cb.text = data?.profileNameWithVersion
        // Lets the shared listener tell which profile the toggled checkbox belongs to.
        cb.tag = data

        // Detaching first stops the restored state from reaching the listener as if the user had
        // checked it.
        cb.setOnCheckedChangeListener(null)
        cb.isChecked = data?.isChecked ?: false
        cb.setOnCheckedChangeListener(listener)

        // A tap anywhere on the row clicks the checkbox, which toggles it and fires the listener.
        viewHolder.itemView.setOnClickListener{
            viewHolder.itemView.findViewById<AppCompatCheckBox>(R.id.cbGridName)
                .performClick()
        }

        // The trailing check icon follows the model's flag and is cleared otherwise, so a recycled
        // row drops a stale icon.
        if (data?.isChecked == true) {
             cb.setCompoundDrawablesWithIntrinsicBounds(null,null, ContextCompat.getDrawable(viewHolder.itemView.context,R.drawable.ic_check_m), null)
        } else {
            cb.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null)
        }
    }
    interface NoDataListner{
        fun onNoData(show: Boolean)
    }
}
