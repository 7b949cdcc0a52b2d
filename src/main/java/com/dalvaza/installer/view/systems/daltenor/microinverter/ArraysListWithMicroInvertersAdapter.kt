/*
 * Shows each array as a row with its title and a pluralized microinverter count, plus a nested
 * vertical list of that array's module serial numbers that the row's expand button shows or hides.
 * onBindViewHolder hands each ArrayAndMicrosInfo to the view holder, which builds a new
 * InvertersInArrayAdapter on every bind. All rows share one click listener and carry their EnArray
 * as the view tag. setData on the adapter only swaps the list reference, so the caller has to make
 * the RecyclerView rebind before new rows appear.
 */
package com.dalvaza.installer.view.systems.daltenor.microinverter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.ArrayAndMicrosInfo
import com.dalvaza.installer.model.data.devices.EnArray
import com.dalvaza.installer.model.data.devices.Inverter
import com.dalvaza.installer.model.data.devices.Module
import timber.log.Timber

class ArraysListWithMicroInvertersAdapter(
    private var data: List<ArrayAndMicrosInfo>?,
    private val onClickListener: View.OnClickListener
) :
    RecyclerView.Adapter<ArraysListWithMicroInvertersAdapter.ArraysListWithInvertersViewHolder>() {

    override fun onBindViewHolder(holder: ArraysListWithInvertersViewHolder, position: Int) {
        // getItemCount returns 0 for a null list, so binding only happens when the list is
        // non-null.
        val data = data?.get(position)
        holder.setData(data?.array, data?.microInverters, data?.microInvertersForArray)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ArraysListWithInvertersViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.item_view_arrays,
            parent,
            false
        )
        return ArraysListWithInvertersViewHolder(view, onClickListener)
    }

    override fun getItemCount(): Int = data?.size ?: 0
    /**
     * Replaces the reference only; nothing here tells the RecyclerView to rebind.
     */
    fun setData(data: List<ArrayAndMicrosInfo>?) {
        this.data = data
    }

    class ArraysListWithInvertersViewHolder(itemView: View, onClickListener: View.OnClickListener) :
        RecyclerView.ViewHolder(itemView) {

        init {
            itemView.setOnClickListener(onClickListener)
            // Toggles between the collapsed module count and the expanded inverter list
            itemView.findViewById<ImageButton>(R.id.ivExpand).setOnClickListener {
                // The expanded state lives only in the views' visibility, and setData never resets
                // it, so a recycled holder keeps the expanded or collapsed state of the row it
                // showed before.
                if (itemView.findViewById<RecyclerView>(R.id.rvInverters).visibility == View.VISIBLE) {
                    itemView.findViewById<RecyclerView>(R.id.rvInverters).invalidate()
                    itemView.findViewById<RecyclerView>(R.id.rvInverters).visibility = View.GONE
                    itemView.findViewById<TextView>(R.id.tvNumberModules).visibility = View.VISIBLE
                    itemView.findViewById<ImageButton>(R.id.ivExpand).setImageResource(R.drawable.ic_plus)
                } else {
                    itemView.findViewById<RecyclerView>(R.id.rvInverters).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.tvNumberModules).visibility = View.GONE
                    itemView.findViewById<ImageButton>(R.id.ivExpand).setImageResource(R.drawable.ic_minus)
                }
            }
        }

        fun setData(array: EnArray?, inverters: List<Inverter>?, microInvertersForArray: List<Module>?) {
            // The row carries its array as a tag, so the shared click listener can tell which
            // array was tapped.
            itemView.tag = array
            // With a null array, the title and count keep whatever a recycled row last showed; for
            // a list of 1 the plural resource gets quantity 1, and a null list counts as 0.
            array?.let {
                itemView.findViewById<TextView>(R.id.tvTitle).text = it.label

                itemView.findViewById<TextView>(R.id.tvNumberModules).text =
                    itemView.resources.getQuantityString(
                        R.plurals.n_microinverters,
                        microInvertersForArray?.size ?: 0,
                        microInvertersForArray?.size ?: 0
                    )
            }

            Timber.i("inverters - $inverters")
            itemView.findViewById<RecyclerView>(R.id.rvInverters).isNestedScrollingEnabled = false
            val layoutManager = LinearLayoutManager(itemView.context, RecyclerView.VERTICAL, false)
            itemView.findViewById<RecyclerView>(R.id.rvInverters).layoutManager = layoutManager
            // The nested list is built from microInvertersForArray; the inverters list only
            // reaches the log line above.
            itemView.findViewById<RecyclerView>(R.id.rvInverters).adapter = InvertersInArrayAdapter(
                microInvertersForArray
            )
        }
    }
}
