/*
 * Shows a list of notes as RecyclerView rows, each with a 1-based number, the note text, its
 * created and modified times, and a popup menu. Row clicks and menu choices are passed to two
 * optional callbacks that the owner sets. Each bind reads notesList directly.
 */
package com.dalvaza.installer.view.systems.daltenor.notes.textnotes

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.RecyclerView

import com.dalvaza.installer.R
import com.dalvaza.installer.databinding.ItemNoteBinding
import com.dalvaza.installer.utils.toTimeOfType
import com.dalvaza.installer.utils.listeners.setOnSafeClickListener
import com.dalvaza.installer.view.systems.daltenor.notes.Note

import java.util.ArrayList

class NotesAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var notesList: ArrayList<Note> = ArrayList()
    private var onItemClickListener: ((Note?) -> Unit)? = null
    /**
     * Gets the bound note, the chosen menu item id and the row's adapter position as read at click
     * time.
     */
    private var onMenuClickListener: ((Note?, Int, Int) -> Unit)? = null

    fun setOnItemClickListener(onItemClickListener: ((Note?) -> Unit)?) {
        this.onItemClickListener = onItemClickListener
    }

    fun setOnMenuClickListener(onMenuClickListener: ((Note?, Int, Int) -> Unit)?) {
        this.onMenuClickListener = onMenuClickListener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NoteViewHolder {
        return NoteViewHolder(
            ItemNoteBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )
    }

    override fun getItemCount(): Int = notesList.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as NoteViewHolder).setData(notesList[position])
    }

    inner class NoteViewHolder(private val itemBinding: ItemNoteBinding) :
        RecyclerView.ViewHolder(itemBinding.root) {
        /**
         * Each holder creates one PopupMenu and inflates it once in init, then reuses it across
         * rebinds.
         */
        private val popup = PopupMenu(itemBinding.root.context, itemBinding.ivMoreOptions)

        fun setData(note: Note?) {
            itemBinding.tvNoteTitle.text = note?.note ?: itemBinding.root.context.getString(R.string.na)
            // A null timestamp becomes 0 before formatting, and a null result from toTimeOfType
            // shows the na string instead.
            val createdTime = (note?.createdAt ?: 0L).toTimeOfType() ?: itemBinding.root.context.getString(R.string.na)
            val modifiedTime = (note?.updatedAt ?: 0L).toTimeOfType() ?: itemBinding.root.context.getString(R.string.na)
            // The modified part is added only when updatedAt is non-null; otherwise the row shows
            // just the created text.
            itemBinding.tvDate.text = if(note?.updatedAt != null) buildString {
                append(itemBinding.root.context.getString(R.string.created_on_s, createdTime))
                append(" | ")
                append(itemBinding.root.context.getString(R.string.modified_on_s, modifiedTime))
            } else itemBinding.root.context.getString(R.string.created_on_s, createdTime)
            itemBinding.ivMoreOptions.setOnSafeClickListener {
                popup.menu.findItem(R.id.delete_option).isVisible = true
                popup.menu.findItem(R.id.delete_option).title =
                    itemView.context.getString(R.string.delete)
                popup.show()
            }
            // Position 0 shows "1.", position 4 shows "5.".
            itemBinding.tvNoteNum.text = "${adapterPosition + 1}."
            itemBinding.root.setOnSafeClickListener {
                onItemClickListener?.invoke(note)
            }
            // Set again on every bind, so a recycled row reports the note it currently shows.
            popup.setOnMenuItemClickListener {
                onMenuClickListener?.invoke(note, it.itemId, adapterPosition)
                return@setOnMenuItemClickListener true
            }
        }

        init {
            popup.menuInflater.inflate(R.menu.note_options, popup.menu)
        }
    }
}
