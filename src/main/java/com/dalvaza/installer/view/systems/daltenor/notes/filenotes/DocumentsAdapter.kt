/*
 * Shows Note attachments in a RecyclerView, one row per entry of documentsList, with the file name
 * and its size in MB. Callers fill documentsList and register the delete and item callbacks. Each
 * bound row passes taps on its delete icon or on the whole row to those callbacks, along with its
 * note and adapter position.
 */
package com.dalvaza.installer.view.systems.daltenor.notes.filenotes

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dalvaza.installer.R
import com.dalvaza.installer.databinding.ItemFileBinding
import com.dalvaza.installer.utils.listeners.setOnSafeClickListener
import com.dalvaza.installer.view.systems.daltenor.notes.Note

class DocumentsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Backs getItemCount and onBindViewHolder by index; nothing here calls a notify method when it
     * changes.
     */
    var documentsList = arrayListOf<Note>()
    /**
     * Stays null until setDeleteClickListener is called, and until then delete taps do nothing.
     */
    private var onDeleteClickListener: ((note: Note?, position: Int) -> Unit)? =
        null
    private var onItemClickListener: ((note: Note?) -> Unit)? = null

    /**
     * Method to set on click listener
     *
     */
    fun setDeleteClickListener(onDeleteClickListener: (note: Note?, position: Int) -> Unit) {
        this.onDeleteClickListener = onDeleteClickListener
    }

    /**
     * Method to set on click listener
     *
     */
    fun setItemClickListener(onItemClickListener: (note: Note?) -> Unit) {
        this.onItemClickListener = onItemClickListener
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): DocumentViewHolder {
        val itemBinding = ItemFileBinding.inflate(
            LayoutInflater.from(parent.context),
            parent, false
        )
        return DocumentViewHolder(itemBinding)
    }

    override fun getItemCount(): Int {
        return documentsList.size
    }

    /**
     * The cast holds because onCreateViewHolder only creates DocumentViewHolder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as DocumentViewHolder).setData(documentsList[position])
    }


    inner class DocumentViewHolder(private val itemBinding: ItemFileBinding) :
        RecyclerView.ViewHolder(itemBinding.root) {
        fun setData(note: Note?) {
            itemBinding.apply {
                this@DocumentViewHolder.apply {
                    tvFileName.text = note?.attachmentName ?: itemView.context.getString(R.string.na)
                    // Divides by 1,000,000 and keeps one decimal, so 2,500,000 bytes gives "2.5".
                    val fileSize =
                        "%.1f".format(note?.attachmentSize?.div(1000000.0)) // to convert bytes to MB
                    // Sizes under 50,000 bytes round to "0.0", so they are shown as 0.1 MB
                    // instead.
                    tvFileSize.text = if (fileSize == "0.0") "0.1 MB" else "$fileSize MB"
                    // adapterPosition is read when the tap happens, not at bind time, so it gives
                    // the row's current place.
                    ivDeleteFile.setOnSafeClickListener {
                        onDeleteClickListener?.invoke(
                            note,
                            adapterPosition
                        )
                    }
                    root.setOnSafeClickListener {
                        onItemClickListener?.invoke(note)
                    }
                }
            }
        }
    }
}
