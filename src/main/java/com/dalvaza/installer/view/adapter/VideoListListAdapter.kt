/*
 * Shows a list of videos, each row with its title and a thumbnail that Picasso fetches from the
 * YouTube image URL built from the item's videoId. All rows share the single click listener passed
 * in, and each row's tag is set to its adapter position so that listener can tell the rows apart.
 * The thumbnail's scale type depends on whether loading succeeded.
 */
package com.dalvaza.installer.view.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.VideoData
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

open class VideoListListAdapter(var data: List<VideoData>?, private val onClickListener: View.OnClickListener) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun getItemCount(): Int = data?.size ?: 0

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is VideoViewHolder) {
            val dataItem = data?.get(position)
            // Rebinding refreshes the tag, which keeps it in step with the row's current position
            // for the shared listener.
            holder.itemView.tag = holder.adapterPosition
            holder.itemView.findViewById<AppCompatTextView>(R.id.tvVideoTitle).text = dataItem?.title
            val format = String.format("https://img.youtube.com/vi/%s/0.jpg", dataItem?.videoId)
            Picasso.get().load(format).apply {
                // The default video drawable shows while the image loads and stays in place if the
                // load fails.
                placeholder(R.drawable.ic_default_vid)
                error(R.drawable.ic_default_vid)
            }.into(holder.itemView.findViewById<AppCompatImageView>(R.id.ivThumbnail), object : Callback {
                override fun onSuccess() {
                    // A loaded thumbnail is stretched to fill the view exactly.
                    holder.itemView.findViewById<AppCompatImageView>(R.id.ivThumbnail).scaleType =
                        ImageView.ScaleType.FIT_XY
                }

                override fun onError(ex: Exception) {
                    // The fallback drawable keeps its own proportions instead of being stretched.
                    holder.itemView.findViewById<AppCompatImageView>(R.id.ivThumbnail).scaleType =
                        ImageView.ScaleType.CENTER_INSIDE
                }
            })
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        VideoViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_view_video,
                parent,
                false
            ), onClickListener
        )

    class VideoViewHolder(itemView: View, onClickListener: View.OnClickListener) :
        RecyclerView.ViewHolder(itemView) {
        init {
            itemView.setOnClickListener(onClickListener)
        }
    }
}
