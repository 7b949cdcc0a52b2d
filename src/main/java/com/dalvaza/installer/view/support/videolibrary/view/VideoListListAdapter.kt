package com.dalvaza.installer.view.support.videolibrary.view

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dalvaza.installer.R
import com.dalvaza.installer.databinding.ItemNewVideoLibraryBinding
import com.dalvaza.installer.view.support.videolibrary.model.OnVideoClickListener
import com.dalvaza.installer.view.support.videolibrary.model.Videos
import com.squareup.picasso.Picasso

/**
 * Video rows of the video library: thumbnail and title; a tap hands the video id to the listener.
 * The list is the fragment's own, so notifyDataSetChanged shows its changes.
 */
class VideoListListAdapter(
    private val videoList: List<Videos>,
    private val listener: OnVideoClickListener
) : RecyclerView.Adapter<VideoListListAdapter.VideoViewHolder>() {

    class VideoViewHolder(val binding: ItemNewVideoLibraryBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = VideoViewHolder(
        ItemNewVideoLibraryBinding.inflate(LayoutInflater.from(parent.context), parent, false)
    )

    override fun getItemCount(): Int = videoList.size

    override fun onBindViewHolder(holder: VideoViewHolder, position: Int) {
        val video = videoList[position]
        holder.binding.videoTitleTv.text = video.title
        // The thumbnail URL is filled in by VideoLibraryRepo; without one the default drawable
        // stays.
        val thumbnail = video.thumbnail
        if (thumbnail.isNullOrEmpty()) {
            holder.binding.videoIv.setImageResource(R.drawable.ic_default_vid)
        } else {
            Picasso.get().load(thumbnail).placeholder(R.drawable.ic_default_vid)
                .error(R.drawable.ic_default_vid).into(holder.binding.videoIv)
        }
        holder.binding.videoLayout.setOnClickListener { listener.onVideoClick(video.id) }
    }
}
