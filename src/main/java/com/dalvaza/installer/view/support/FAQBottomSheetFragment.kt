/*
 * Shows the stored FAQ topics as a checkable list in a bottom sheet and keeps the names of checked
 * topics in topicsSelectedList as the adapter reports each toggle through faqTopicSelected. Topics
 * are loaded from preferences in onCreateView, handed to the adapter in onViewCreated, and both
 * lists are cleared in onDestroyView. Some toggles switch every row on or off by posting a
 * DataSetUpdater to the RecyclerView. Apply writes the checked state back to preferences and
 * passes the selected names to topicSelectionListener. Cancel only clears the selection.
 */
package com.dalvaza.installer.view.support

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.FaqTopic
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.utils.FaqTopicSelectionListener
import com.dalvaza.installer.view.adapter.FAQBottomSheetAdapter
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import kotlin.jvm.internal.Ref
import timber.log.Timber

class FAQBottomSheetFragment(val topicSelectionListener: FaqTopicSelectionListener? = null) :
    BottomSheetDialogFragment(), FaqTopicSelectionListener {

    /**
     * The adapter is given this same list instance, so flags changed here show up in the adapter's
     * rows.
     */
    var topicsList: ArrayList<FaqTopic>? = ArrayList()
    var topicsSelectedList: ArrayList<String>? = ArrayList()

    /**
     * Sets the flag on the passed objects themselves, so the new list and mList share the same
     * updated items.
     */
    fun enableAllTopics(mList: ArrayList<FaqTopic>, isChecked: Boolean): ArrayList<FaqTopic>{
        val faqTopicList: ArrayList<FaqTopic> = ArrayList()
        mList.forEach {
            it.isChecked = isChecked
           faqTopicList.add(it)
        }
        return faqTopicList
    }
    override fun faqTopicsToSearch(topicsToSearch: List<String>) {
        //Nothing
    }

    /**
     * Checking a topic selects everything when it is the all-topics row or when the selection
     * reaches topicsList.size-1. For example, with 5 rows, the fourth checked name makes size 4 ==
     * 4, so every row is checked.
     */
    override fun faqTopicSelected(topic: FaqTopic) {
        if (topic.isChecked) {
            topicsSelectedList?.add(topic.topicName)
            if(topic.topicName==getString(R.string.all_topics)|| topicsSelectedList?.size==topicsList!!.size-1
            ){
                val updatedList = Ref.ObjectRef<ArrayList<FaqTopic>>()
                updatedList.element = enableAllTopics(topicsList!!, true)
                // The update is posted to run later on the view's queue instead of inside this
                // adapter callback. It needs a live view because requireView throws without one.
                requireView().findViewById<RecyclerView>(R.id.recyclerTopics).post(DataSetUpdater(0,this, updatedList))
            }
        } else {
            if (topicsSelectedList!!.contains(topic.topicName)) {
                topicsSelectedList?.remove(topic.topicName)
            }
            // Unchecking clears everything when it is the all-topics row or when exactly one name
            // is left. For example, with two names selected, unchecking one leaves 1, so every row
            // is unchecked.
            if(topic.topicName==getString(R.string.all_topics)|| topicsSelectedList?.size==1){
                val updatedList = Ref.ObjectRef<ArrayList<FaqTopic>>()
                updatedList.element = enableAllTopics(topicsList!!, false)
                requireView().findViewById<RecyclerView>(R.id.recyclerTopics).post(DataSetUpdater(1,this, updatedList))
                // The posted list is built before this clear, so clearing the names does not
                // change what gets rendered.
                topicsSelectedList?.clear()
            }

        }
    }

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
        // With no preferences or no stored topics, both lists stay empty and the sheet shows no
        // rows.
        val preferences = PreferencesManager.getInstance(context)
        if (preferences != null) {
            val faqTopics = preferences.getFAQTopics()
            if (faqTopics != null) {
                for (faqTopic: FaqTopic in faqTopics) {
                    if (faqTopic.isChecked) {
                        topicsSelectedList?.add(faqTopic.topicName)
                    }
                    topicsList?.add(faqTopic)
                }
            }
        }
        return inflater.inflate(R.layout.fragment_faq_bottom_sheet, container, false)
    }

    /**
     * Topics are appended in onCreateView, so clearing here stops a recreated view from showing
     * them twice.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        Timber.i("onDestroyView : ")
        if(topicsList!=null){
            topicsList?.clear()
        }
        if(topicsSelectedList!=null){
            topicsSelectedList?.clear()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<RecyclerView>(R.id.recyclerTopics).apply {
            layoutManager = LinearLayoutManager(this@FAQBottomSheetFragment.context)
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerTopics).apply {
            setHasFixedSize(true)
        }
        val adapter = FAQBottomSheetAdapter(topicsList!!, this)
        requireView().findViewById<RecyclerView>(R.id.recyclerTopics).apply {
            setAdapter(adapter)
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerTopics).adapter?.notifyDataSetChanged()
        requireView().findViewById<AppCompatTextView>(R.id.buttonCancel).setOnClickListener(ActionClickListener(0,this))
        requireView().findViewById<AppCompatButton>(R.id.buttonApply).setOnClickListener(ActionClickListener(1,this))
    }

    // Handles the bottom sheet buttons: 0 = cancel, 1 = apply
    class ActionClickListener(private val index: Int, private val fragment: FAQBottomSheetFragment):View.OnClickListener {
        override fun onClick(view: View?) {
            when(index){
                0 -> {fragment.topicsSelectedList?.clear();fragment.dismiss()}
                1 -> {
                    // The fragment's fields are still read after dismiss, so the rest of this
                    // branch keeps working.
                    fragment.dismiss()
                    Timber.i("Apply button : topicsSelectedList size : ${fragment.topicsSelectedList?.size}")
                    // An empty selection, the all-topics name, or all but one row selected are all
                    // treated as "search everything".
                    if(fragment.topicsSelectedList!!.isEmpty() || fragment.topicsSelectedList!!.contains(
                            fragment.getString(R.string.all_topics)
                        )
                        || fragment.topicsSelectedList!!.size==(fragment.topicsList!!.size-1)){
                        fragment.topicsSelectedList?.clear()
                        // Marks every row checked and adds each distinct name once. If the mapped
                        // list is not an ArrayList, nothing is added.
                        fragment.topicsSelectedList?.addAll(
                            if (fragment.topicsList.isNullOrEmpty()) ArrayList()
                            else fragment.topicsList!!.map {  it.isChecked = true; it.topicName}.toSet().toList() as? ArrayList<String> ?: ArrayList()
                        )
                    }
                    // New FaqTopic copies are built from the stored topics, each checked only if
                    // its name is selected, and saved in that form.
                    val updatedList: java.util.ArrayList<FaqTopic> = ArrayList()
                    val preferencesManager = PreferencesManager.getInstance(fragment.context)
                    if (preferencesManager != null) {
                        val faqTopics = preferencesManager.getFAQTopics()
                        if (faqTopics != null) {
                            for (topic: FaqTopic in faqTopics) {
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

                    // The listener gets the same name list the fragment keeps, not a copy.
                    fragment.topicSelectionListener?.faqTopicsToSearch(fragment.topicsSelectedList!!)
                }
            }
        }

    }
}
