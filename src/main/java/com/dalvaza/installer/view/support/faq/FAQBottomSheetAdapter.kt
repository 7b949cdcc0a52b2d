/*
 * Shows a list of FaqTopic items as checkbox rows, coloring a row's text orange when checked and
 * black otherwise. When a box is toggled, the holder writes the new state into that FaqTopic
 * object, tells the FaqTopicSelectionListener, and recolors the row. updateDataSet swaps in a new
 * list and redraws every row.
 */
package com.dalvaza.installer.view.support.faq

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.FaqTopic
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.utils.support.FaqTopicSelectionListener
import timber.log.Timber

class FAQBottomSheetAdapter(private var items: List<FaqTopic>, private val topicSelectionListener: FaqTopicSelectionListener): RecyclerView.Adapter<FAQBottomSheetAdapter.BottomSheetMenuViewHolder>() {

    /**
     * Assigned in onCreateViewHolder and read in onBindViewHolder. RecyclerView creates a holder
     * before binding it, so it is set before its first read.
     */
    lateinit var preferencesManager: PreferencesManager

    class BottomSheetMenuViewHolder(private val view: View) : RecyclerView.ViewHolder(view) {

        fun bind(item: FaqTopic, topicSelectionListener: FaqTopicSelectionListener, items: List<FaqTopic>, preferencesManager: PreferencesManager) {
            view.findViewById<AppCompatCheckBox>(R.id.checkboxFaq).text = item.topicName
            // The old listener is detached before the state is set, so a recycled row's old
            // listener cannot fire here with the previous item.
            view.findViewById<AppCompatCheckBox>(R.id.checkboxFaq).setOnCheckedChangeListener(null)
            view.findViewById<AppCompatCheckBox>(R.id.checkboxFaq).isChecked = item.isChecked
            // Sets the color to match the restored state, because a recycled row may still show
            // the previous item's color.
            updateCheckBoxUI(view.findViewById<AppCompatCheckBox>(R.id.checkboxFaq), view.findViewById<AppCompatCheckBox>(R.id.checkboxFaq).isChecked, view.context)

            view.findViewById<AppCompatCheckBox>(R.id.checkboxFaq).setOnCheckedChangeListener { _, isChecked ->
                Timber.i("oncheck : $isChecked")

                // Changes the FaqTopic object itself. The fragment passes its own topicsList in,
                // so the fragment sees this change without any copy being made.
                item.isChecked = isChecked
                topicSelectionListener.faqTopicSelected(item)
                updateCheckBoxUI(view.findViewById<AppCompatCheckBox>(R.id.checkboxFaq), isChecked, view.context)
            }
        }

        private fun updateCheckBoxUI(
            checkBox: CheckBox,
            isChecked: Boolean,
            context: Context
        ) {

            if (isChecked) {
                checkBox.setTextColor(ContextCompat.getColor(context, R.color.orange))
            } else {
                checkBox.setTextColor(ContextCompat.getColor(context, R.color.black))
            }

        }
    }


    fun updateDataSet(newDataSet : ArrayList<FaqTopic>) {
        Timber.i("updateDataSet : ")
        // Only the reference is replaced. The items are the same objects the listener already
        // changed.
        items = newDataSet
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: BottomSheetMenuViewHolder, position: Int) {
        holder.bind(items[position], topicSelectionListener, items, preferencesManager)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BottomSheetMenuViewHolder {
        // The !! throws if no PreferencesManager instance is returned. Each new holder assigns the
        // same field again.
        preferencesManager = PreferencesManager.getInstance(parent.context)!!
        val view: View = LayoutInflater.from(parent.context).inflate(
            R.layout.item_faq_bottom_sheet,
            parent,
            false
        )

        return BottomSheetMenuViewHolder(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }
}
