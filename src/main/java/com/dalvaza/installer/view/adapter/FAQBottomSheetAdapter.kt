/*
 * Shows FAQ topics as a list of checkboxes and keeps each topic's checked state on the FaqTopic
 * object itself. Binding a row first detaches its listener, then applies the stored state and text
 * color. It then attaches a listener that writes the new state back to the topic, reports it
 * through topicSelectionListener and recolors the text. Checked topics show orange text and
 * unchecked ones black, and updateDataSet swaps the whole list and redraws every row.
 */
package com.dalvaza.installer.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.FaqTopic
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.utils.FaqTopicSelectionListener

import timber.log.Timber

class FAQBottomSheetAdapter(
    private var items: List<FaqTopic>,
    private val topicSelectionListener: FaqTopicSelectionListener
    ): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Assigned on each onCreateViewHolder call and read by onBindViewHolder, so it must be set
     * before the first bind; the !! there throws if getInstance returns null.
     */
    lateinit var preferencesManager: PreferencesManager

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as BottomSheetMenuViewHolder).bind(items[position], topicSelectionListener, items, preferencesManager)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        preferencesManager = PreferencesManager.getInstance(parent.context)!!

        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_faq_bottom_sheet, parent, false)

        return BottomSheetMenuViewHolder(view)
    }

    /**
     * Stores the given list reference instead of copying it, and notifyDataSetChanged rebinds
     * every row because no finer change information is given.
     */
    fun updateDataSet(newDataSet: ArrayList<FaqTopic>) {
        Timber.i("updateDataSet : ")
        this.items = newDataSet
        notifyDataSetChanged()
    }

    class BottomSheetMenuViewHolder(val view:View): RecyclerView.ViewHolder(view) {
        fun bind(item: FaqTopic, topicSelectionListener: FaqTopicSelectionListener, items: List<FaqTopic>, preferencesManager: PreferencesManager?) {
            view.findViewById<AppCompatCheckBox>(R.id.checkboxFaq).text = item.topicName
            // The old listener is detached before isChecked is set here, so a recycled row does not
            // report or overwrite the previous topic before the new listener is installed.
            view.findViewById<AppCompatCheckBox>(R.id.checkboxFaq).setOnCheckedChangeListener(null)
            view.findViewById<AppCompatCheckBox>(R.id.checkboxFaq).isChecked = item.isChecked

            // The color follows the state just applied from the model, so a recycled row does not
            // keep the previous topic's color.
            updateCheckBoxUI(view.findViewById<AppCompatCheckBox>(R.id.checkboxFaq),view.findViewById<AppCompatCheckBox>(R.id.checkboxFaq).isChecked,view.context)

            view.findViewById<AppCompatCheckBox>(R.id.checkboxFaq).setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener{
                override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                    Timber.i("oncheck : $isChecked")
                    // Writing to the model keeps the choice when the row scrolls away, because
                    // bind restores isChecked from the item.
                    item.isChecked = isChecked
                    topicSelectionListener.faqTopicSelected(item)
                    updateCheckBoxUI(view.findViewById<AppCompatCheckBox>(R.id.checkboxFaq),isChecked,view.context)
                }
            })
        }
        /**
         * Does nothing for a null checkbox; with a non-null checkbox, a null context throws at the
         * !!.
         */
        fun updateCheckBoxUI(checkBoxView: CheckBox?, checked: Boolean, context: Context?) {
            checkBoxView?.run {
                if (checked) {
                    this.setTextColor(ContextCompat.getColor(context!!, R.color.orange))
                } else {
                    this.setTextColor(ContextCompat.getColor(context!!, R.color.black))
                }
            }
        }

    }
}
