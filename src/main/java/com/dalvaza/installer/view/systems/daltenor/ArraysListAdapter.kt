/*
 * Shows a list of EnArray entries in a RecyclerView with a single holder type. The layout inflated
 * depends on hideEnvoyDetails, and each row shows a 1-based position, the array label and its
 * module count. A null data list shows no rows.
 */
package com.dalvaza.installer.view.systems.daltenor

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.devices.EnArray

class ArraysListAdapter(
  var data: List<EnArray>?,
  private val hideEnvoyDetails: Boolean?,
  private val onClickListener: View.OnClickListener
) :
  RecyclerView.Adapter<RecyclerView.ViewHolder>() {

  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    when (holder) {
      is ArrayViewHolder -> holder.setData(position + 1, data?.get(position), data?.size ?: 0)
    }
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
    // Only an explicit true selects the storage layout; null or false inflate item_view_arrays.
    return if (hideEnvoyDetails == true) {
      val view: View =
        LayoutInflater.from(parent.context).inflate(R.layout.item_view_storage_arrays, parent, false)
      ArrayViewHolder(view, hideEnvoyDetails, onClickListener)
    } else {
      val view: View =
        LayoutInflater.from(parent.context).inflate(R.layout.item_view_arrays, parent, false)
      ArrayViewHolder(view, hideEnvoyDetails, onClickListener)
    }
  }

  override fun getItemCount(): Int {
    return data?.size ?: 0
  }

  class ArrayViewHolder(
    itemView: View,
    hideEnvoyDetails: Boolean?,
    onClickListener: View.OnClickListener
  ) : RecyclerView.ViewHolder(itemView) {

    fun setData(slNumber: Int, array: EnArray?, size: Int) {
      array?.apply {
        // Safe calls let either layout omit any of these views without crashing.
        itemView.findViewById<TextView>(R.id.tvSerialNumber)?.apply {
          text = "$slNumber."
        }
        itemView.findViewById<TextView>(R.id.tvTitle)?.apply {
          text = label
        }
        itemView.findViewById<TextView>(R.id.tvNumberModules)?.apply {
          // A null modules list formats as 0 modules.
          text = itemView.resources.getString(R.string.number_modules).format(modules?.size ?: 0)
        }
      }
    }
  }
}
