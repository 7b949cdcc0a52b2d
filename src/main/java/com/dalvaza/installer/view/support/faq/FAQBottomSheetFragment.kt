/*
 * Shows a bottom sheet where the user picks which FAQ topics to search. onCreateView loads the
 * saved topics from PreferencesManager into topicsList, and the names of the checked ones into
 * topicsSelectedList. The adapter changes those topic objects and calls back faqTopicSelected,
 * which keeps the name list up to date. Checking or unchecking the "all topics" entry checks or
 * unchecks every row. Apply widens the selection to every topic in some cases, saves each topic's
 * checked state, and passes the names to the outer listener. Cancel clears the selection without
 * saving.
 */
package com.dalvaza.installer.view.support.faq

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.FaqTopic
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.utils.support.FaqTopicSelectionListener
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import timber.log.Timber
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

private val View.recyclerTopics: RecyclerView
    get() = findViewById(R.id.recyclerTopics)

private val View.buttonCancel: AppCompatTextView
    get() = findViewById(R.id.buttonCancel)

private val View.buttonApply: AppCompatButton
    get() = findViewById(R.id.buttonApply)

class FAQBottomSheetFragment(private val topicSelectionListener: FaqTopicSelectionListener? = null) : BottomSheetDialogFragment(), FaqTopicSelectionListener {

    // All topic rows, shared with the adapter. Its size minus one marks the point where every
    // topic except "all topics" is selected.
    private var topicsList: ArrayList<FaqTopic> = arrayListOf()
    private var topicsSelectedList: ArrayList<String> = arrayListOf()

    /**
     * The listener is not saved in arguments, so a sheet recreated after a configuration change
     * could not report its selection and is dismissed.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) dismiss()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Adds to the lists without clearing them first. It depends on onDestroyView having
        // emptied both lists, so the topics are not listed twice.
        PreferencesManager.getInstance(context)?.getFAQTopics()?.forEach {

            if (it.isChecked) {
                topicsSelectedList.add(it.topicName)
            }

            topicsList.add(it)
        }

        return inflater.inflate(R.layout.fragment_faq_bottom_sheet, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        Timber.i("onDestroyView : ")
        topicsList.clear()
        topicsSelectedList.clear()
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().recyclerTopics.layoutManager = LinearLayoutManager(context)
        requireView().recyclerTopics.setHasFixedSize(true)

        val adapter = FAQBottomSheetAdapter(topicsList, this)
        requireView().recyclerTopics.adapter = adapter
        requireView().recyclerTopics.adapter?.notifyDataSetChanged()

        requireView().buttonCancel.setOnClickListener {

            // Only Apply writes to preferences. Cancel clears the names, and no checked state is
            // saved.
            topicsSelectedList.clear()
            dismiss()
        }
        requireView().buttonApply.setOnClickListener {
            onApplyClick(this, it)
        }
    }

    override fun faqTopicSelected(topicSelected: FaqTopic) {
        if (topicSelected.isChecked) {
            topicsSelectedList.add(topicSelected.topicName)

            // Example: with 5 topics including "all topics", checking the 4th of the others makes
            // the size 4, which equals 5-1. Every row is then checked. The cascade rebinds rows
            // with their listeners detached, so "all topics" is not added to the name list.
            if (topicSelected.topicName == getString(R.string.all_topics) || topicsSelectedList.size == topicsList.size-1) {
                val enabledTopicList = enableAllTopics(topicsList, true)
                // The adapter update is posted, so it runs after the current checkbox callback has
                // returned.
                requireView().recyclerTopics.post {
                    onEnabledTopicsUpdate(this, enabledTopicList)
                }
            }

        } else {
            if (topicsSelectedList.contains(topicSelected.topicName)) {
                topicsSelectedList.remove(topicSelected.topicName)
            }

            // Unchecking "all topics", or leaving only "all topics" selected, unchecks every row
            // and empties the selection.
            if (topicSelected.topicName == getString(R.string.all_topics) || topicsSelectedList == listOf(getString(R.string.all_topics))) {
                // Example: with ["all topics", "A"] selected, unchecking A leaves ["all topics"].
                // Every row is then unchecked. The name list is cleared right away, while the row
                // update is posted.
                val disabledTopicList = enableAllTopics(topicsList, false)
                requireView().recyclerTopics.post {
                    onDisabledTopicsUpdate(this, disabledTopicList)
                }
                topicsSelectedList.clear()
            }
        }
    }

    //helper function to set the checked state of all topics
    private fun enableAllTopics(topicsList: ArrayList<FaqTopic>, isEnable: Boolean): ArrayList<FaqTopic> {
        // Sets the flag on each shared object and returns a new list holding those same objects.
        val enables = arrayListOf<FaqTopic>()

        topicsList.forEach {
            it.isChecked = isEnable
            enables.add(it)
        }

        return enables
    }

    // Marks each topic checked and returns the names, with duplicate names dropped in first-seen
    // order. A null or empty list gives an empty result.
    private fun getAllTopics(topicsList: ArrayList<FaqTopic>?): ArrayList<String> {
        val topicsToSearch = arrayListOf<String>()
        if (!topicsList.isNullOrEmpty()) {
            topicsList.forEach {
                it.isChecked = true
                topicsToSearch.add(it.topicName)
            }
            return topicsToSearch.toSet().toList() as? ArrayList<String> ?: arrayListOf()
        }

        return topicsToSearch

    }

    // Reloads the topics from preferences and checks each one whose name is in topicsSelectedList.
    // It then saves new FaqTopic copies. Nothing is saved if no instance is returned.
    private fun updateTopicSelectionState() {
        val topics = arrayListOf<FaqTopic>()
        PreferencesManager.getInstance(context)?.getFAQTopics()?.forEach {

            it.isChecked = topicsSelectedList.contains(it.topicName)
            topics.add(FaqTopic(it.topicName, it.isChecked))
        }
        PreferencesManager.getInstance(context)?.saveFAQTopics(topics)
    }

    companion object {

        @JvmStatic
        private fun onEnabledTopicsUpdate(
            fragment: FAQBottomSheetFragment,
            enabledTopicList: ArrayList<FaqTopic>
        ) {
            (fragment.requireView().recyclerTopics?.adapter as FAQBottomSheetAdapter).updateDataSet(enabledTopicList)
        }

        @JvmStatic
        private fun onDisabledTopicsUpdate(
            fragment: FAQBottomSheetFragment,
            disabledTopicList: ArrayList<FaqTopic>
        ) {
            (fragment.requireView().recyclerTopics?.adapter as FAQBottomSheetAdapter).updateDataSet(disabledTopicList)
        }

        @JvmStatic
        private fun onApplyClick(fragment: FAQBottomSheetFragment, view: View) {

            fragment.dismiss()

            Timber.i("Apply button : topicsSelectedList size : %s", fragment.topicsSelectedList.size)

            // An empty selection, one that contains "all topics", or one with all but one topic
            // selected becomes every topic name. Example: with 5 topics, choosing A, B, C and D
            // searches all 5.
            if (fragment.topicsSelectedList.isEmpty()
                || fragment.topicsSelectedList.contains(fragment.getString(R.string.all_topics))
                || fragment.topicsSelectedList.size == fragment.topicsList.size-1) {
                fragment.topicsSelectedList.clear()
                fragment.topicsSelectedList.addAll(fragment.getAllTopics(fragment.topicsList))
            }

            fragment.updateTopicSelectionState()
            fragment.topicSelectionListener?.faqTopicsToSearch(fragment.topicsSelectedList)
        }
    }

    override fun faqTopicsToSearch(topicsToSearch: List<String>) {
        //Not Used
    }


}
