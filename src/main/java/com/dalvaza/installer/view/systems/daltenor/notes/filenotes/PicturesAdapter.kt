/*
 * Shows Note attachments as square picture thumbnails in a RecyclerView, loading each image
 * through the given Glide RequestManager. The caller fills picturesList and registers the delete
 * and item callbacks. onBindViewHolder passes the note at each position to the holder's setData,
 * which picks the image source and wires both clicks to the stored callbacks. The callbacks are
 * read when a click happens, not at bind time, so a listener set after binding still applies.
 */
package com.dalvaza.installer.view.systems.daltenor.notes.filenotes

import android.net.Uri
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import com.dalvaza.installer.R
import com.dalvaza.installer.databinding.ItemNotePictureBinding
import com.dalvaza.installer.utils.dpToPx
import com.dalvaza.installer.utils.deviceWidth
import com.dalvaza.installer.utils.listeners.setOnSafeClickListener
import com.dalvaza.installer.view.systems.daltenor.notes.Note
import java.io.File

class PicturesAdapter(val glide: RequestManager) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * getItemCount and onBindViewHolder both read this list, so a row's position is its index
     * here.
     */
    var picturesList: ArrayList<Note> = ArrayList()
    /**
     * Gets the holder's position at click time, so the caller can tell which row to remove.
     */
    private var onDeleteClickListener:((Note?, adapterPosition: Int) -> Unit)? = null
    private var onItemClickListener:((Note?) -> Unit)? = null

    fun setDeleteClickListener(onDeleteClickListener: (Note?, adapterPosition: Int) -> Unit) {
        this.onDeleteClickListener = onDeleteClickListener
    }

    fun setItemClickListener(onItemClickListener: (Note?) -> Unit) {
        this.onItemClickListener = onItemClickListener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PictureViewHolder {
        val binding = ItemNotePictureBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return PictureViewHolder(binding)
    }

    /**
     * The cast holds because onCreateViewHolder creates only PictureViewHolder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as PictureViewHolder).setData(picturesList[position])
    }

    override fun getItemCount(): Int {
       return picturesList.size
    }


    inner class PictureViewHolder(private val itemBinding: ItemNotePictureBinding): RecyclerView.ViewHolder(itemBinding.root) {
        init {
            // Square thumbnails, three per screen width
            val imageSize = deviceWidth()/3 - dpToPx(20)
            itemBinding.ivNoteImage.layoutParams.also {
                it.width = imageSize
                it.height = imageSize
            }
            // Cuts the picture to the view's outline so it doesn't draw past the background's
            // shape.
            itemBinding.ivNoteImage.clipToOutline = true
        }

        fun setData(note: Note?) {
            itemBinding.apply {
                // A local file is preferred; otherwise attachmentPath goes to Glide as it is, and
                // a null note loads null.
                if (note?.localPath != null) {
                    val localPath = note?.localPath ?: ""
                    val uri = Uri.fromFile(File(localPath))
                    glide.load(uri).into(this.ivNoteImage)
                } else {
                    glide.load(note?.attachmentPath).into(this.ivNoteImage)
                }
                // A missing name shows the na string instead of an empty label.
                tvImageLabel.text = note?.attachmentName ?: root.context.getString(R.string.na)
                ivDelete.setOnSafeClickListener {
                    // adapterPosition can be RecyclerView.NO_POSITION (-1) if the row is gone when
                    // tapped.
                    onDeleteClickListener?.invoke(note,adapterPosition)
                }
               root.setOnSafeClickListener {
                   onItemClickListener?.invoke(note)
               }
            }
        }
    }
}
