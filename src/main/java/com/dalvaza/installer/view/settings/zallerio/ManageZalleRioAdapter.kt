/*
 * Lists grid profiles with a search filter and a popup menu of actions in each row. The adapter
 * keeps two lists: dataSet, the full list, and localDataSet, the rows shown, which start as the
 * same list object. Filtering matches the profile's name with version against the search text,
 * passes the matches through SystemUtils.getFilteredListBasedOnStates, and publishResults swaps in
 * the result and redraws every row. A menu selection goes to the listener together with the
 * profile found at the row's current position.
 */
package com.dalvaza.installer.view.settings.zallerio

import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.RecyclerView
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.GridProfilesResponse
import com.dalvaza.installer.utils.system.SystemUtils
import com.dalvaza.installer.utils.toLowCase
import com.dalvaza.installer.utils.toUpCase
import timber.log.Timber

/**
 * Manage Grid Profile Adapter
 *
 * Adapter to provide grid profile options like download, updated etc.
 *
 * @property dataSet Full list of grid profiles that the filter works on.
 * @property listener Receives the selected option of a profile menu.
 */
class ManageZalleRioAdapter(val dataSet: ArrayList<GridProfilesResponse.ZalleRio>, private val listener: OnProfileOptionClickListener) : RecyclerView.Adapter<ManageZalleRioAdapter.ZalleRioViewHolder>(),
    Filterable {

    /**
     * Profiles currently shown, replaced by the filter results.
     */
    var localDataSet: ArrayList<GridProfilesResponse.ZalleRio> = dataSet

    /**
     * On create view holder
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ZalleRioViewHolder =
        ZalleRioViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_grid_profile,
                parent,
                false,
            ),
            listener,
        )

    /**
     * On bind view holder
     */
    override fun onBindViewHolder(holder: ZalleRioViewHolder, position: Int) {
        // Positions refer to localDataSet, so after filtering they point into the filtered list.
        holder.setData(localDataSet[position])
    }

    /**
     * Get item count
     */
    override fun getItemCount(): Int = localDataSet.size

    /**
     * Get filter
     *
     * @return A filter matching the profile name with version against the constraint.
     */
    override fun getFilter(): Filter = object : Filter() {
        // Under the Filter contract this runs on a background thread. It reads only dataSet;
        // localDataSet is changed only in publishResults.
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            val filterPattern = constraint.toString()
            val listBasedOnTitles = arrayListOf<GridProfilesResponse.ZalleRio>()
            val filteredListBasedOnStates: ArrayList<GridProfilesResponse.ZalleRio>
            // An empty pattern skips name matching and passes the whole dataSet to the state
            // filter. Otherwise only profiles whose name with version contains the pattern are
            // passed on, with both sides put through toLowCase.
            if (filterPattern.isNotEmpty()) {
                for (item in dataSet) {
                    if (item?.getProfileNameWithVersion()?.toLowCase()
                            ?.contains(filterPattern.toLowCase()) == true
                    ) {
                        listBasedOnTitles.add(item)
                    }
                }
                filteredListBasedOnStates =
                    SystemUtils.getFilteredListBasedOnStates(listBasedOnTitles)
            } else {
                filteredListBasedOnStates =
                    SystemUtils.getFilteredListBasedOnStates(dataSet)
            }
            val filteredList = FilterResults()
            filteredList.values = filteredListBasedOnStates
            return filteredList
        }

        override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
            // A result that is not an ArrayList, including null, gives an empty list; elements
            // that are not profiles are dropped.
            localDataSet =
                (results?.values as? ArrayList<*>)?.filterIsInstance<GridProfilesResponse.ZalleRio>()
                    ?.toCollection(ArrayList()) ?: arrayListOf()
            // The whole list is redrawn, because the new list has no item-by-item link to the old
            // one.
            notifyDataSetChanged()
        }
    }

    /**
     * On option click listener
     *
     * Listener to provide actions on grid profiles.
     */
    interface OnProfileOptionClickListener {

        /**
         * Invoked when particular option of profile menu item pressed
         */
        fun onOptionClick(profile: GridProfilesResponse.ZalleRio?, optionView: MenuItem)
    }

    /**
     * Grid profile view holder
     */
    inner class ZalleRioViewHolder(view: View, listener: OnProfileOptionClickListener) :
        RecyclerView.ViewHolder(view) {

        /**
         * Each holder gets one popup, anchored at the more-options icon, and its menu is inflated
         * only once; showOptionsMenu just adjusts the items before each show.
         */
        private val popup =
            PopupMenu(itemView.context, itemView.findViewById(R.id.ivMoreOptions)).apply {
                menuInflater.inflate(R.menu.grid_profile_options, menu)
                setOnMenuItemClickListener {
                    // The profile is read from localDataSet at the holder's position when the item
                    // is clicked. If that lookup or the listener throws, the exception is logged
                    // and the click is still reported as handled by returning true.
                    return@setOnMenuItemClickListener try {
                        listener.onOptionClick(
                            localDataSet[adapterPosition],
                            it,
                        )
                        true
                    } catch (e: Exception) {
                        Timber.e("Exception : ${e.localizedMessage}")
                        return@setOnMenuItemClickListener true
                    }
                }
            }

        private fun showOptionsMenu(
            holder: ZalleRioViewHolder,
            profile: GridProfilesResponse.ZalleRio,
            view: View,
        ) {
            val popupMenu = holder.popup.menu
            // Delete is hidden for profiles whose name contains "WHB". A null name makes the safe
            // call yield null, which is not true, so delete stays visible.
            popupMenu.findItem(R.id.menu_delete).let {
                it.isVisible = profile.name?.contains("WHB") != true
            }
            // Both labels belong to the same R.id.download item, so the listener gets the same
            // item id whether the profile is downloaded or not.
            popupMenu.findItem(R.id.download).title = holder.itemView
                .context.getString(if (profile.isDownloaded) R.string.update else R.string.download)
            popupMenu.findItem(R.id.description).title =
                holder.itemView.context.getString(R.string.menu_view_details)
            holder.popup.show()
        }

        /**
         * Set data
         *
         * @param profile Profile shown in this row, nothing is bound when null.
         */
        fun setData(profile: GridProfilesResponse.ZalleRio?) {
            profile?.let {
                // The state header is shown only when getHeaderTitle is not empty. Its text, with
                // toUpCase applied, is set inside the else branch before VISIBLE is returned.
                itemView.findViewById<AppCompatTextView>(R.id.tvState).visibility =
                    if (it.getHeaderTitle().isNullOrEmpty()) View.GONE else {
                        itemView.findViewById<AppCompatTextView>(R.id.tvState).text =
                            it.getHeaderTitle()?.toUpCase()
                        View.VISIBLE
                    }
                itemView.findViewById<AppCompatTextView>(R.id.tvProfileName).text =
                    it.getProfileNameWithVersion()
                itemView.findViewById<AppCompatImageView>(R.id.ivDownloaded).visibility =
                    if (it.isDownloaded) View.VISIBLE else View.GONE
                // The click listener is replaced on every bind, so the menu is prepared for the
                // profile now bound to this row.
                itemView.findViewById<AppCompatImageView>(R.id.ivMoreOptions).setOnClickListener { view ->
                    showOptionsMenu(this, profile, view)
                }
            }
        }
    }
}
