/*
 * Binds a list of version feature texts to a RecyclerView, one text per row. A null list gives no
 * rows, and each holder only carries its inflated item view.
 */
package com.dalvaza.installer.view.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.dalvaza.installer.R
import android.widget.TextView

// Views of the layout, looked up by id (they stood for kotlinx.android.synthetic).
private val View.tvfeature: TextView get() = findViewById(R.id.tvfeature)

class VersionFeaturesAdapter(
    private var features:List<String>?
): RecyclerView.Adapter<VersionFeaturesAdapter.VersionFeaturesViewHolder>(){

    override fun getItemCount(): Int {
        return features?.size ?: 0
    }

    override fun onBindViewHolder(holder: VersionFeaturesViewHolder, position: Int) {
        val item = features?.get(position)
        item?.let {
            holder.itemView.tvfeature.text = item
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VersionFeaturesViewHolder {
        // Inflating against the parent without attaching it lets the RecyclerView add the row
        // itself while applying the parent's layout params.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_view_features, parent, false)
        return VersionFeaturesViewHolder(view)
    }

    inner class VersionFeaturesViewHolder(view: View):RecyclerView.ViewHolder(view)

}
