/*
 * Shows an editable list of microinverter rows and writes the user's edits straight back into the
 * PVCount objects in items. Each row has a spinner that picks a type and a text field that holds a
 * count. onBindViewHolder first brings the spinner into line with the item's stored type and fills
 * in the count. It then attaches a new TextWatcher, tracked in the EditText's tag, and a new
 * spinner listener, and both act on the item bound now. A tap on delete is passed to
 * ItemChangedListener with the holder's current position, and removing the item is left to that
 * listener. A row whose item has no spinnerAdapter gets no spinner setup and no total label.
 */
package com.dalvaza.installer.view.adapter

import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.PVCount
import timber.log.Timber
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView

// Views of the layout, looked up by id (they stood for kotlinx.android.synthetic).
private val View.etMicroinverterCount: EditText get() = findViewById(R.id.etMicroinverterCount)
private val View.ivDeleteItem: View get() = findViewById(R.id.ivDeleteItem)
private val View.spMicroinverterType: Spinner get() = findViewById(R.id.spMicroinverterType)
private val View.tvMicroinverterCount: TextView get() = findViewById(R.id.tvMicroinverterCount)

class MicroInverterCountAdapter(
    val items: ArrayList<PVCount>?,
    private val itemChangedListener: ItemChangedListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // A null list counts as zero rows, so the list shows nothing instead of failing.
    override fun getItemCount(): Int = items?.size ?: 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        MicroInverterCountViewHolder(
            view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_view_microinverter_type_count, parent, false)
        )

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as MicroInverterCountViewHolder
        val item = items?.elementAt(position)
        item?.spinnerAdapter?.let { adapter ->
            holder.itemView.spMicroinverterType.adapter = adapter
            // getPosition gives -1 when item.type is not among the spinner's entries. The row then
            // falls back to entry 0 and rewrites item.type to that entry, so the model and the
            // spinner show the same type.
            val pos = adapter.getPosition(item.type)
            if (pos == -1) {
                holder.itemView.spMicroinverterType.setSelection(0)
                item.type = adapter.getItem(0).toString()
            } else {
                holder.itemView.spMicroinverterType.setSelection(pos)
            }
            holder.itemView.tvMicroinverterCount.text = adapter.context.getString(
                R.string.total_microinverters,
                item.type
            )
        }
        Timber.i("Item bound is %s of count %s", item?.type, item?.count)

        (holder.itemView.etMicroinverterCount.getTag(R.id.etMicroinverterCount) as? TextWatcher)?.let {
            holder.itemView.etMicroinverterCount.removeTextChangedListener(it)
        }
        item?.let {
            holder.itemView.etMicroinverterCount.setText(item.count.toString())
        }
        // Only the first row hides its delete icon. A recycled holder is set back to visible
        // here.
        if (position == 0 && holder.adapterPosition == 0) {
            viewHolder.itemView.findViewById<ImageView>(R.id.ivDeleteItem).visibility = View.GONE
        } else {
            viewHolder.itemView.findViewById<ImageView>(R.id.ivDeleteItem).visibility = View.VISIBLE
        }

        // Each bind removes the watcher of the earlier bind before adding its own, so a recycled
        // view writes only to the item bound now.
        val countWatcher = object : TextWatcher {
            override fun afterTextChanged(engage: Editable?) {
                // Empty text stores 0 and any other text is parsed, so clearing the field sets
                // count to 0 and typing 12 sets 12. A null Editable also gives 0.
                item?.count = engage?.toString()?.let { s ->
                    if (s == "") 0 else s.toInt()
                } ?: 0
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        }
        holder.itemView.etMicroinverterCount.addTextChangedListener(countWatcher)
        holder.itemView.etMicroinverterCount.setTag(R.id.etMicroinverterCount, countWatcher)

        // The listener is replaced on each bind. A selection copies the chosen entry's string into
        // item.type and refreshes the total label to match.
        holder.itemView.spMicroinverterType.onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onNothingSelected(parent: AdapterView<*>?) {
                }

                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    item?.spinnerAdapter?.let { adapter ->
                        val type = adapter.getItem(position).toString()
                        item.type = type
                        holder.itemView.tvMicroinverterCount.text =
                            adapter.context.getString(R.string.total_microinverters, type)
                    }
                }
            }
        holder.itemView.ivDeleteItem.setOnClickListener {
            // adapterPosition is read at click time, so the index takes in any moves since
            // binding. Removing the item and notifying the adapter are left to the listener.
            itemChangedListener.onItemDeleted(viewHolder.adapterPosition)
        }
    }

    class MicroInverterCountViewHolder(view: View) : RecyclerView.ViewHolder(view)

    interface ItemChangedListener {
        fun onItemDeleted(position: Int)
    }
}
