/*
 * Lists arrays as numbered rows showing label, module count and provisioned envoy, inflating one
 * of two layouts depending on hideEnvoyDetails. Binding looks views up with safe calls, so the
 * same code runs against either layout and skips any view the inflated layout lacks. The envoy
 * view carries its Array in the tag and shares the click listener passed in.
 */
package com.dalvaza.installer.view.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.Array

class ArraysListAdapter(
    private var data: MutableList<Array>?,
    val hideEnvoyDetails: Boolean?,
    private val onClickListener: View.OnClickListener?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int {
        // A null list gives zero rows instead of failing.
        return data?.size ?: 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Only an explicit true picks the storage layout; false and null both use the standard
        // one.
        return if (hideEnvoyDetails == true)
            ArrayViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.item_view_storage_arrays,
                    parent,
                    false
                ), hideEnvoyDetails, onClickListener!!
            )
        else
            ArrayViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.item_view_arrays,
                    parent,
                    false
                ), hideEnvoyDetails, onClickListener!!
            )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ArrayViewHolder) {
            // Rows are numbered from 1, so position 0 shows "1.".
            val num = position + 1
            val currentData: Array? = data?.get(position)
            currentData?.let { data ->
                with(holder.itemView) {
                    findViewById<TextView>(R.id.tvSerialNumber)?.text = "$num."
                    findViewById<TextView>(R.id.tvTitle)?.text = data.label
                    findViewById<TextView>(R.id.tvNumberModules)?.text =
                        String.format(
                            resources.getString(R.string.number_modules),
                            data.modules?.size ?: 0
                        )
                    findViewById<TextView>(R.id.tvEnvoy)?.text =
                        data.provisionedEnvoy ?: context.getString(R.string.select_envoy)
                    findViewById<TextView>(R.id.tvEnvoy)?.apply {
                        val colors = textColors
                    }
                    // The whole Array, not its index, goes in the tag, so the tapped view itself
                    // carries the row's data.
                    findViewById<TextView>(R.id.tvEnvoy)?.tag = data
                }
            }
        }
    }

    class ArrayViewHolder(
        itemView: View,
        hideEnvoyDetails: Boolean?,
        onClickListener: View.OnClickListener
    ) :
        RecyclerView.ViewHolder(itemView) {
        init {
            itemView.run {
                // The envoy view is hidden when hideEnvoyDetails is true and shown for false or
                // null; the click listener is attached either way.
                findViewById<TextView>(R.id.tvEnvoy)?.visibility =
                    if (hideEnvoyDetails == true) View.GONE else View.VISIBLE
                findViewById<TextView>(R.id.tvEnvoy)?.setOnClickListener(onClickListener)

            }
        }
    }
}
