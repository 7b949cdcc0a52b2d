/*
 * Binds a list of ArrayAndMicrosInfo entries to rows that show an array's label, its
 * micro-inverter count and an envoy line, above a nested vertical list of its inverters.
 * onCreateViewHolder inflates each row, and the view holder attaches the shared click listener to
 * the envoy text and a toggle that shows or hides the nested list. onBindViewHolder then fills the
 * texts and gives the nested RecyclerView a new InvertersInArrayAdapter. A null data list yields
 * zero rows. Because data is a var, assigning a new list only changes what is drawn after the
 * adapter is notified.
 */
package com.dalvaza.installer.view.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.Array
import com.dalvaza.installer.model.data.ArrayAndMicrosInfo
import com.dalvaza.installer.model.data.Inverter
import timber.log.Timber

class ArraysListWithMicroInvertersAdapter(
    var data: List<ArrayAndMicrosInfo>?,
    val onClickListener: View.OnClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int {
        return data?.size ?: 0
    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever creates this holder type.
        val tempHolder = holder as ArraysListWithInvertersViewHolder
        // The position is always below getItemCount, which reads the same list, so the get cannot
        // run past its end.
        val item: ArrayAndMicrosInfo? = data?.get(position)
        val array: Array? = item?.array
        val inverters: List<Inverter>? = item?.microInverters

        // Set array data
        array?.let {
            // This block is skipped when the item or its array is null. The else branch below then
            // clears the texts and tag from the row's earlier binding.
            tempHolder.itemView.findViewById<TextView>(R.id.tvTitle).text = array.label
            // The count comes from the micro-inverter list, not the array, and a null list gives
            // 0: three inverters format as 3 into the string.
            tempHolder.itemView.findViewById<TextView>(R.id.tvNumberModules).text =
                String.format(
                    tempHolder.itemView.resources.getString(R.string.inverters_count),
                    inverters?.size ?: 0
                )
            // The value is true when the array has no provisioned envoy, and in that case the row
            // shows the select prompt instead of the serial number.
            val hasEnvoy = array.provisionedEnvoy == null
            tempHolder.itemView.findViewById<TextView>(R.id.tvEnvoy).text = if (hasEnvoy)
                tempHolder.itemView.context.getString(R.string.select_envoy)
            else
                String.format(
                    tempHolder.itemView.resources.getString(R.string.envoy_with_serialnumber),
                    array.provisionedEnvoy
                )

            tempHolder.itemView.findViewById<TextView>(R.id.tvEnvoy).textColors

            // Storing the array as the view's tag lets the click listener attached in the view
            // holder recover this row's array from the clicked view.
            tempHolder.itemView.findViewById<TextView>(R.id.tvEnvoy).tag = array

        } ?: run {
            tempHolder.itemView.findViewById<TextView>(R.id.tvTitle).text = ""
            tempHolder.itemView.findViewById<TextView>(R.id.tvEnvoy).text = ""
            tempHolder.itemView.findViewById<TextView>(R.id.tvEnvoy).tag = null
        }

        Timber.i("inverters - $inverters")

        // Set up inverters recycler view

        tempHolder.itemView.findViewById<RecyclerView>(R.id.rvInverters).setNestedScrollingEnabled(false)
        val inverterLayoutManager = LinearLayoutManager(
            tempHolder.itemView.context, RecyclerView.VERTICAL, false
        )
        tempHolder.itemView.findViewById<RecyclerView>(R.id.rvInverters).layoutManager =
            inverterLayoutManager
        // A new adapter is built on every bind, so the nested list always shows the current item's
        // inverters; a null list is passed through as is.
        tempHolder.itemView.findViewById<RecyclerView>(R.id.rvInverters).adapter = InvertersInArrayAdapter(inverters)
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ArraysListWithInvertersViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_view_arrays, parent, false),
            onClickListener
        )
    }


    class ArraysListWithInvertersViewHolder(itemView: View, onClickListener: View.OnClickListener) :
        RecyclerView.ViewHolder(itemView) {



        /**
         * Listeners are set once per holder, not per bind, so they keep working when the row is
         * recycled for another item.
         */
        init {
            // Handle onClick
            itemView.findViewById<TextView>(R.id.tvEnvoy).setOnClickListener(onClickListener)

            // The expanded state lives only in the nested list's visibility. Binding never resets
            // it, so a recycled row keeps the state it had before.
            itemView.findViewById<ImageButton>(R.id.ivExpand).setOnClickListener {
                if (itemView.findViewById<RecyclerView>(R.id.rvInverters).visibility == View.VISIBLE) {
                    itemView.findViewById<RecyclerView>(R.id.rvInverters).invalidate()
                    itemView.findViewById<RecyclerView>(R.id.rvInverters).visibility = View.GONE
                    itemView.findViewById<ImageButton>(R.id.ivExpand)
                        .setImageResource(R.drawable.ic_plus)
                } else {
                    itemView.findViewById<RecyclerView>(R.id.rvInverters).visibility = View.VISIBLE
                    itemView.findViewById<ImageButton>(R.id.ivExpand)
                        .setImageResource(R.drawable.ic_minus)
                }
            }
        }

    }


}
