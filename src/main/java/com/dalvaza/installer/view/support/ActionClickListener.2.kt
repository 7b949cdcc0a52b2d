package com.dalvaza.installer.view.support

import android.view.View
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.FaqTopic
import com.dalvaza.installer.model.local.preference.PreferencesManager
import timber.log.Timber

// Handles the bottom sheet buttons: 0 = cancel, 1 = apply
class ActionClickListener(private val index: Int, private val fragment: FAQBottomSheetFragment):View.OnClickListener {
    /**
     * The sheet is dismissed before anything is saved, but the fragment's lists are still readable
     * because onDestroyView runs later.
     */
    override fun onClick(view: View?) {
        when(index){
            0 -> {fragment.topicsSelectedList?.clear();fragment.dismiss()}
            1 -> {
                fragment.dismiss()
                Timber.i("Apply button : topicsSelectedList size : ${fragment.topicsSelectedList?.size}")
                // An empty selection, "all topics", or all the other entries ticked each count as
                // "search everything". All entry names, including "all topics", then become the
                // selection.
                if(fragment.topicsSelectedList!!.isEmpty() || fragment.topicsSelectedList!!.contains(
                        fragment.getString(R.string.all_topics)
                    )
                    || fragment.topicsSelectedList!!.size==(fragment.topicsList!!.size-1)){
                    fragment.topicsSelectedList?.clear()
                    fragment.topicsSelectedList?.addAll(
                        if (fragment.topicsList.isNullOrEmpty()) ArrayList()
                        else fragment.topicsList!!.map {  it.isChecked = true; it.topicName}.toSet().toList() as? ArrayList<String> ?: ArrayList()
                    )
                }
                val updatedList: java.util.ArrayList<FaqTopic> = ArrayList()
                val preferencesManager = PreferencesManager.getInstance(fragment.context)
                if (preferencesManager != null) {
                    val faqTopics = preferencesManager.getFAQTopics()
                    if (faqTopics != null) {
                        for (topic: FaqTopic in faqTopics) {
                            // Each saved topic's checked flag is rebuilt from membership in the
                            // selected names. Copies are written back, so the saved order follows
                            // the stored order, not the selection order.
                            topic.isChecked = fragment.topicsSelectedList!!.contains(topic.topicName)
                            updatedList.add(
                                FaqTopic(
                                    topic.topicName,
                                    topic.isChecked
                                )
                            )
                        }
                    }
                }
                PreferencesManager.getInstance(fragment.context)?.saveFAQTopics(updatedList)

                // The listener receives the same list object that the sheet holds, not a copy.
                fragment.topicSelectionListener.faqTopicsToSearch(fragment.topicsSelectedList!!)
            }
        }
    }

}
