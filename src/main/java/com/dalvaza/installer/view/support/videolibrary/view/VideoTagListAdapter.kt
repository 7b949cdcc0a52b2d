package com.dalvaza.installer.view.support.videolibrary.view

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dalvaza.installer.databinding.ItemNewVideoLibraryTagBinding
import com.dalvaza.installer.view.support.videolibrary.model.OnTagClickListener
import com.dalvaza.installer.view.support.videolibrary.model.TagListModel

/**
 * Tag chips of the video library: a tap toggles the tag's selection in place and tells the
 * listener, which reads the selection from the list itself.
 */
class VideoTagListAdapter(
    private val tagList: List<TagListModel>,
    private val listener: OnTagClickListener
) : RecyclerView.Adapter<VideoTagListAdapter.TagViewHolder>() {

    class TagViewHolder(val binding: ItemNewVideoLibraryTagBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = TagViewHolder(
        ItemNewVideoLibraryTagBinding.inflate(LayoutInflater.from(parent.context), parent, false)
    )

    override fun getItemCount(): Int = tagList.size

    override fun onBindViewHolder(holder: TagViewHolder, position: Int) {
        val tag = tagList[position]
        holder.binding.tagTv.text = tag.tag
        holder.binding.parentTagLayout.isSelected = tag.isSelected
        holder.binding.tagTv.isSelected = tag.isSelected
        holder.binding.parentTagLayout.setOnClickListener {
            tag.isSelected = !tag.isSelected
            notifyItemChanged(holder.bindingAdapterPosition)
            listener.onTagClicked()
        }
    }
}
