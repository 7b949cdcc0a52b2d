/*
 * Shows a searchable FAQ list: each resume asks SupportViewModel for entries in the device
 * language, and the faqLiveData observer rebuilds the shared lists and the RecyclerView adapter.
 * Raw entries stay in dataSet, and a grouped copy with "top" and "other" header rows goes in
 * topicsListWithHeader. Search text is debounced by posting the fragment itself, as a Runnable, to
 * a Handler, and run() then filters titles. Topic filtering goes through a bottom sheet that
 * receives topicsList and calls back faqTopicsToSearch. All the filters read the lists the
 * observer last filled, so they have nothing to show until a response has arrived.
 */
package com.dalvaza.installer.view.support.faq

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager

import com.dalvaza.installer.R
import com.dalvaza.installer.view.custom.ClearEditText
import com.dalvaza.installer.model.data.FAQResponse
import com.dalvaza.installer.model.data.FaqTopic
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.utils.DialogUtils
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.support.FaqTopicSelectionListener
import com.dalvaza.installer.view.base.BaseFragment
import com.dalvaza.installer.view.base.NetworkCallbackState
import com.dalvaza.installer.view.support.SupportViewModel
import com.google.android.material.snackbar.Snackbar


import java.util.Locale

import timber.log.Timber
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.dalvaza.installer.view.custom.EnToolbar

/**
 * Each of these view getters calls findViewById on every access, and requireView throws
 * IllegalStateException when used before onCreateView or after onDestroyView.
 */
private val Fragment.textTopics: TextView
    get() = requireView().findViewById(R.id.textTopics)

private val Fragment.rvTopicsList: RecyclerView
    get() = requireView().findViewById(R.id.rvTopicsList)

private val Fragment.etSearchFAQ: ClearEditText
    get() = requireView().findViewById(R.id.etSearchFAQ)

private val Fragment.tbFAQ: EnToolbar
    get() = requireView().findViewById(R.id.tbFAQ)

private val Fragment.tvSearchResults: TextView
    get() = requireView().findViewById(R.id.tvSearchResults)

private val Fragment.tvNoTopics: TextView
    get() = requireView().findViewById(R.id.tvNoTopics)

private val Fragment.pbSearchTopic: ProgressBar
    get() = requireView().findViewById(R.id.pbSearchTopic)

class FAQFragment : BaseFragment(), FaqTopicSelectionListener, Runnable {

    private lateinit var viewModel: SupportViewModel
    // Stays null until onViewCreated, so the safe calls make removeCallbacks and postDelayed do
    // nothing before then.
    private var deBouncer: Handler? = null
    // After a response, index 0 always holds the synthetic "all topics" entry, which
    // searchTopicFromUI uses to reset the label.
    private var topicsList: ArrayList<FaqTopic> = ArrayList()
    // Latest raw response, searched by title in searchTopics and by topic in searchFAQByTopic.
    private var dataSet: ArrayList<FAQResponse> = ArrayList()
    private var topQuestionsList: ArrayList<FAQResponse> = ArrayList()
    private var otherQuestionsList: ArrayList<FAQResponse> = ArrayList()
    // Grouped rows with headers, rebuilt per response and shown again when the search box is
    // cleared.
    private var topicsListWithHeader: ArrayList<FAQResponse> = ArrayList()

    companion object {
        fun newInstance() = FAQFragment()
    }

    // The view model is obtained here, so fetchFAQDetails in onResume depends on this lifecycle
    // step running first.
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel = ViewModelProvider(this).get(SupportViewModel::class.java)

        viewModel.faqLiveData.observe(viewLifecycleOwner) {
            Timber.i("FAQ response list size : %s", it?.size)
            // A null or empty response only shows the no-topics text and leaves the previous lists
            // untouched.
            if (it.isNullOrEmpty()) showErrorUI(true) else {
                showErrorUI(false)
                dataSet.clear()
                dataSet.addAll(it)
                topicsList.clear()
                topQuestionsList.clear()
                otherQuestionsList.clear()
                topicsListWithHeader.clear()
                val allTopics = FaqTopic(getString(R.string.all_topics), true)
                topicsList.add(allTopics)

                // Each entry adds its topic label and goes into exactly one group, chosen by its
                // topQuestion flag.
                it.forEach { item ->
                    topicsList.add(FaqTopic(item.topic, true))
                    if (item.topQuestion) topQuestionsList.add(item)
                    else otherQuestionsList.add(item)
                }
                topicsList = topicsList.toSet().toList() as ArrayList<FaqTopic>
                // The safe call skips saving when getInstance returns null.
                PreferencesManager.getInstance(context)?.saveFAQTopics(topicsList)

//              Update First Topic UI
                textTopics.text = getString(R.string.all_topics)

                // Header rows use -1 as their item type
                if (topQuestionsList.count() > 0)
                    // Headers are added only for non-empty groups; with 2 top and 3 other entries,
                    // the list holds 2 headers plus 5 rows, so 7 in all.
                    topicsListWithHeader.add(
                        FAQResponse("", -1, getString(R.string.top_questions),
                            false, getString(R.string.top_questions),""))
                topicsListWithHeader.addAll(topQuestionsList)
                if (otherQuestionsList.count() > 0)
                    topicsListWithHeader.add(
                        FAQResponse("", -1, getString(R.string.other_questions),
                            false, getString(R.string.other_questions),""))
                topicsListWithHeader.addAll(otherQuestionsList)

                Timber.i("topicsListWithHeader Size : %s", topicsListWithHeader.size)
                FAQListAdapter(topicsListWithHeader) { selectedItem: FAQResponse? ->
                    listItemClicked(selectedItem)
                }.also { adapter ->
                    rvTopicsList.adapter = adapter
                    rvTopicsList.adapter?.notifyDataSetChanged()
                }
            }
        }

        viewModel.loading.observe(viewLifecycleOwner) {
            // The loading dialog stays visible while the value is non-null, and that value is
            // passed on to it.
            DialogUtils.showDialog(activity, it != null, it)
        }

        rvTopicsList.also { recycler ->
            recycler.layoutManager = LinearLayoutManager(context)
            recycler.setHasFixedSize(true)
        }

        // Opens the topic picker, whose choice comes back through faqTopicsToSearch.
        textTopics.setOnClickListener {
            showBottomSheetDialogFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_faq, container, false)
    }

    override fun onDestroyView() {
        // Cancels a pending debounced search so run() does not touch views after they are destroyed.
        deBouncer?.removeCallbacks(this)
        super.onDestroyView()
    }

    override fun onDestroy() {
        // Removes the debounced search here as well, in case a callback is still queued when the
        // fragment is destroyed.
        deBouncer?.removeCallbacks(this)
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // Refetches on every resume, so returning from an opened link rebuilds the full grouped
        // list and resets the topic label.
        fetchFAQDetails()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        updateNavigationBar()
        // A Handler built with no arguments binds to the current thread's looper, here the main
        // thread, so run() touches views on the UI thread.
        deBouncer = Handler()
        Timber.i("FAQFragment loaded")
        etSearchFAQ.also {
            it.addTextChangedListener(object : TextWatcher {
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }
                override fun afterTextChanged(s: Editable?) {
                    // Debounce typing: search runs once input pauses
                    deBouncer?.removeCallbacks(this@FAQFragment)
                    // Typing "wifi" quickly cancels three pending posts, so one search runs 200 ms
                    // after the last key.
                    deBouncer?.postDelayed(this@FAQFragment, 200L)
                }
            })
            // The search key searches at once without waiting, but it does not cancel a search
            // already queued by the text watcher.
            it.setOnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    Timber.i("FAQ Search IME_ACTION_SEARCH : ")
                    searchTopicFromUI(etSearchFAQ.text.toString())
                    Utility.hideKeyboard(etSearchFAQ)
                    true
                } else false
            }
        }
    }

    fun updateNavigationBar() {
        tbFAQ.also {
            it.addHeaderTitles(getString(R.string.support_FAQ))
            it.setNavigationIcon(R.drawable.ic_back)
            it.setNavigationOnClickListener {
                activity?.onBackPressed()
            }
        }
    }

    // A null selection does nothing; otherwise the entry's link is opened with ACTION_VIEW.
    fun listItemClicked(selectedItem: FAQResponse?) {
        selectedItem?.also {
            Intent(Intent.ACTION_VIEW, Uri.parse(it.link)).also { intent ->
                startActivity(intent)
            }
        }
    }

    private fun fetchFAQDetails() {
        // Offline, the error text and snackbar appear only while a view exists, and no request is
        // made.
        if(!NetworkUtility.isDeviceOnLine(context)) {
            Timber.i("get Topics query failed : no network")
            view?.let {
                showErrorUI(true)
                Snackbar.make(it,getString(R.string.network_unavailable), Snackbar.LENGTH_LONG).show()
            }
        } else {
            // Falls back to "en" when the device language is not one of the app's locales.
            val language = if (Locale.getDefault().language in Utility.getAppLocales()) {
                Locale.getDefault().language
            } else "en"
            Timber.i("get Topics for language : %s",language)
            viewModel.getFAQTopicsList(language)
        }
    }

    private fun searchFAQByTopic(topicNames: List<String>) {
        Timber.i("search FAQ By Topic - topicNames size : %s",topicNames.size)
        val result = ArrayList<FAQResponse>()
        val topics = textTopics
        if (dataSet.isNotEmpty())
            dataSet.forEach { items ->
            if (topicNames.contains(items.topic)) result.add(items)
        }

        // With topicsList = [All topics, A, B]: picking all three labels the button with the first
        // name, [All topics, A] gives "All topics", [A, B] gives "Multiple topics", [A] gives "A",
        // and an empty pick leaves the label unchanged.
        if (topicNames.size == topicsList.size) {
            if (topicNames.isNotEmpty()) topics.text = topicNames[0]
        } else if (topicNames.size > 1) {
            if (topicNames.contains(getString(R.string.all_topics)))
                topics.text = getString(R.string.all_topics)
            else            topics.text = getString(R.string.multiple_topics)
        } else if (topicNames.isNotEmpty()) topics.text = topicNames[0]

        // With no matches, or when the label reads "all topics", the full list is fetched again
        // instead and rebuilt by the observer.
        if (result.isNotEmpty() && textTopics.text != getString(R.string.all_topics))
            FAQListAdapter(result) { selectedItem: FAQResponse? ->
                listItemClicked(selectedItem)
            }.also { adapter ->
                rvTopicsList.adapter = adapter
                rvTopicsList.adapter?.notifyDataSetChanged()
            }
        else fetchFAQDetails()
    }

    private fun searchTopicFromUI(textToSearch: String) {
        // The topic label stays hidden during a search and comes back only when the query is
        // cleared and data exists.
        textTopics.visibility = View.GONE

        // Whitespace-only input counts as empty and restores the grouped list.
        if (textToSearch.trim().isNotEmpty()) {
            Timber.i("Topic Search string : $textToSearch")
            searchTopics(textToSearch.trim())
        } else {
            tvSearchResults?.visibility = View.GONE
            showSearchIndicator(false)
            if (dataSet.isEmpty()) showErrorUI(true) else {
                showErrorUI(false)
                textTopics.visibility = View.VISIBLE
                // Resets the label from the synthetic first entry, which matches the text set by
                // the observer.
                textTopics.text = topicsList[0].topicName

                FAQListAdapter(topicsListWithHeader) { selectedItem: FAQResponse? ->
                    listItemClicked(selectedItem)
                }.also { adapter ->
                    rvTopicsList.adapter = adapter
                    rvTopicsList.adapter?.notifyDataSetChanged()
                }
            }
        }
    }

    private fun searchTopics(textToSearch: String) {
        Timber.i("Search FAQ topics - textToSearch : $textToSearch Data size ${dataSet.size}")
        showSearchIndicator(true)
        val result = ArrayList<FAQResponse>()
        // Every result starts with this header row, so updateSearchResultUI checks for size 1 to
        // detect no matches.
        result.add(FAQResponse("",-1,getString(R.string.search_results),false, getString(R.string.search_results),""))
        if (dataSet.isNotEmpty()) dataSet.forEach { items ->
            if (items.title.lowercase().contains(textToSearch.lowercase())) {
                Timber.i("Search FAQ matched : %s" , items.title)
                result.add(items)
            }
        }
        updateSearchResultUI(result)
    }

    private fun showBottomSheetDialogFragment() {
        // The fragment passes itself as the listener and sends the current topicsList under the
        // "topics" key.
        FAQBottomSheetFragment(this@FAQFragment).also {
            val b = Bundle()
            b.putParcelableArrayList("topics", topicsList)
            it.arguments = b
            activity?.supportFragmentManager?.let { fmg -> it.show(fmg, it.tag)
            }
        }
    }

    // Connectivity changes are ignored; the network is checked only when fetchFAQDetails runs.
    override fun onConnectivityChange(isConnected: Boolean, tag: NetworkCallbackState) {
    }

    // True hides the list and shows the no-topics text; false does the reverse.
    private fun showErrorUI(showData : Boolean) {
        if (showData) {
            tvNoTopics.visibility = View.VISIBLE
            rvTopicsList.visibility = View.GONE
        } else {
            tvNoTopics.visibility = View.GONE
            rvTopicsList.visibility = View.VISIBLE
        }
    }

    private fun showSearchIndicator(isShow : Boolean) {
        pbSearchTopic.visibility = if (isShow) View.VISIBLE else View.GONE
        // The progress bar and the field's left drawable are switched together.
        etSearchFAQ.showDrawableLeft(isShow)
    }

    private fun updateSearchResultUI(response : ArrayList<FAQResponse>) {
        Timber.i("update FAQ results : result size : %s",response.size)
        showSearchIndicator(false)
        // Only the "search results" header means nothing matched
        if (response.size == 1) { showErrorUI(true) } else {
            showErrorUI(false)
            FAQListAdapter(response) { selectedItem: FAQResponse? ->
                listItemClicked(
                    selectedItem
                )
            }
                .also { adapter ->
                    rvTopicsList.adapter = adapter
                    rvTopicsList.adapter?.notifyDataSetChanged()
            }
        }
    }

    // Runs on the Handler after the 200 ms debounce and reads the field's current text, not the
    // text that queued the run.
    override fun run() {
        searchTopicFromUI(etSearchFAQ
            .text.toString().trim())
    }

    // Single-topic selection is ignored; only the list callback below filters.
    override fun faqTopicSelected(topicSelected: FaqTopic) {   }

    override fun faqTopicsToSearch(topicsToSearch: List<String>) { searchFAQByTopic(topicsToSearch) }
}
