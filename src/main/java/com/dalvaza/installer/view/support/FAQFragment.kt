/*
 * Shows a searchable FAQ list fed by the support view model. Each non-empty FAQ response replaces
 * a master data set, rebuilds a de-duplicated topic list (also saved to preferences), and builds a
 * list with a "top questions" and an "other questions" header row, shown through a RecyclerView
 * adapter whose item clicks open the entry's link in an ACTION_VIEW intent. Search text is
 * debounced: a Handler posts the fragment itself as a Runnable 200 ms after the last edit, and
 * run() or the keyboard search action calls searchTopicFromUI. Topic choices made in a bottom
 * sheet come back through faqTopicsToSearch, which either filters by topic or fetches the list
 * again.
 */
package com.dalvaza.installer.view.support

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.FAQResponse
import com.dalvaza.installer.model.data.FaqTopic
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.utils.FaqTopicSelectionListener
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.view.adapter.FAQListAdapter
import com.dalvaza.installer.view.base.BaseFragment
import com.dalvaza.installer.view.custom.ClearEditText
import com.dalvaza.installer.view.custom.EnToolbar
import com.dalvaza.installer.viewmodel.SupportViewModel
import com.google.android.material.snackbar.Snackbar
import timber.log.Timber
import java.util.Locale
import com.dalvaza.installer.view.base.NetworkCallbackState

/**
 * Implements Runnable so that the fragment itself is the debounce callback; removeCallbacks(this)
 * then cancels exactly the pending search and nothing else.
 */
class FAQFragment : BaseFragment(), Runnable, FaqTopicSelectionListener {
    private lateinit var viewModel: SupportViewModel
    /**
     * Stays null until onViewCreated; every use goes through ?. so text changes before then post
     * nothing. Handler() binds to the looper of the thread that creates it, here the main thread.
     */
    private var deBouncer: Handler? = null                   //used to debounce search text changes
    /**
     * The first entry is always the "all topics" item, added before the response topics;
     * searchTopicFromUI reads index 0 to restore the label. The list is passed to the bottom sheet
     * with putParcelableArrayList, so its items travel as Parcelables.
     */
    private var topicsList: ArrayList<FaqTopic> = ArrayList()                  //topics list
    /**
     * Holds the full unfiltered response. Both the title search and the topic filter scan it, and
     * it stays empty until the first non-empty response arrives.
     */
    private var dataSet: ArrayList<FAQResponse> = ArrayList()    //All the data list - data set to search
    /**
     * Filled with the items whose top_qsn flag is set; the remaining items go to
     * otherQuestionsList. Both lists are cleared on each new response.
     */
    private var topQuestionsList: ArrayList<FAQResponse> = ArrayList()    //top questions list
    private var otherQuestionsList: ArrayList<FAQResponse> = ArrayList()    //other questions list
    /**
     * Rebuilt from the two question lists on each response, each group preceded by a synthetic
     * header FAQResponse with -1 and the section title. Clearing the search shows this list again.
     */
    private var topicsListWithHeader: ArrayList<FAQResponse> = ArrayList()    //questions list with section headers


    override fun onConnectivityChange(isConnected: Boolean, tag: NetworkCallbackState) {

    }


    /**
     * Only inflates the layout; all widget wiring happens in onViewCreated and onActivityCreated,
     * after the view exists.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_faq, container, false)

        return view
    }


    /**
     * Drops any pending debounced search so run() cannot fire after teardown, when requireView()
     * would throw because no view exists.
     */
    override fun onDestroy() {
        deBouncer?.removeCallbacks(this)
        super.onDestroy()
    }

    /**
     * Same cancellation at view teardown, which can happen without the fragment being destroyed,
     * for example on the back stack.
     */
    override fun onDestroyView() {
        deBouncer?.removeCallbacks(this)
        super.onDestroyView()

    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val tbFAQ = requireView().findViewById<EnToolbar>(R.id.tbFAQ)!!
        tbFAQ.addHeaderTitles(this.getString(R.string.support_FAQ))
        tbFAQ.setNavigationIcon(R.drawable.ic_back)
        tbFAQ.setNavigationOnClickListener {
            activity?.onBackPressed()
        }



        deBouncer = Handler()
        Timber.i("FAQFragment loaded")

        /**
         * text watcher - This method will be invoked when there is a text change
         */
        val etSearchFAQ = requireView().findViewById<ClearEditText>(R.id.etSearchFAQ)!!
        // Trailing-edge debounce: edits at 0, 50, 100 and 150 ms each cancel the previous post, so
        // one search runs at 350 ms with the final text.
        etSearchFAQ.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                //do nothing here
            }

            override fun afterTextChanged(s: Editable?) {
                //text change detected
                //Cancel De-Bouncer Handler if already added to queue.
                deBouncer?.removeCallbacks(this@FAQFragment)
                //Check if the handler null and add search text request to queue after 200 ms(de-bouncer timer)
                deBouncer?.postDelayed(this@FAQFragment, 200L)

            }

        })


        /**
         * search events for search text box
         */
        etSearchFAQ.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            /**
             * Called when an action is being performed.
             *
             * @param v        The view that was clicked.
             * @param actionId Identifier of the action.
             * This will be either the identifier you supplied,
             * or [EditorInfo.IME_NULL] if being called due to the enter key
             * being pressed.
             * @param event    The key event, if any.
             * @return True if this event was consumed.
             */
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Returns true only for IME_ACTION_SEARCH, which searches at once without waiting
                // for the debounce and hides the keyboard. Other actions, including Enter reported
                // as IME_NULL, are left to the default handling.
                var consumed = false
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    Timber.i("FAQ Search IME_ACTION_SEARCH : ")
                    val text = requireView().findViewById<ClearEditText>(R.id.etSearchFAQ)!!
                    // The text is passed untrimmed here; searchTopicFromUI trims it before
                    // matching.
                    searchTopicFromUI(text.text.toString())

                    //hide keyboard
                    val etSearchFAQ = requireView().findViewById<ClearEditText>(R.id.etSearchFAQ)
                    val imm = etSearchFAQ?.context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                    imm?.hideSoftInputFromWindow(etSearchFAQ?.windowToken, 0)
                    consumed = true
                }

                return consumed
            }
        })

    }


    /**
     * Delay call back method for De-Bouncer Timer
     */
    override fun run() {
        //search for the latest search text
        val etSearchFAQ = requireView().findViewById<ClearEditText>(R.id.etSearchFAQ)!!
        // Reads the box at fire time rather than at edit time, so the search always uses the
        // latest text.
        searchTopicFromUI(etSearchFAQ.text.toString().trim())

    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // ViewModelProvider(this) scopes the view model to this fragment. viewModel must be set
        // before fetchFAQDetails runs, because that method calls it.
        val model: SupportViewModel = ViewModelProvider(this).get(SupportViewModel::class.java)
        viewModel = model

                        // faqLiveData is nullable; when it is null no observer is attached and the
                        // list never fills. Observing with viewLifecycleOwner removes the observer
                        // when the view is destroyed.
                        viewModel.faqLiveData?.observe(viewLifecycleOwner, Observer<List<FAQResponse>> { response ->
                                Timber.i("FAQ response list size :" + response.size)
                                // An empty response shows the no-topics message and leaves the
                                // previous data set and lists as they were.
                                if(response.isEmpty()) {
                                    //empty response - show error
                                    showErrorUI(true)
                                } else {

                                    showErrorUI(false)
                                    dataSet?.clear()
                                    dataSet?.addAll(response)

        //Reset  topicsList details
                                    topicsList?.clear()
                                    topQuestionsList?.clear()
                                    otherQuestionsList?.clear()
                                    topicsListWithHeader.clear()

                                    // The "all topics" entry goes first, then one entry per
                                    // response item, repeats included. Example: topics A, B, A
                                    // give [All, A, B, A].
                                    topicsList?.add(FaqTopic(getString(R.string.all_topics), true))
                                    for(faqResponse: FAQResponse in response) {
                                        topicsList.add(FaqTopic(faqResponse.topic, true))

                                        if(faqResponse.top_qsn) {
                                            topQuestionsList.add(faqResponse)
                                        } else {
                                            otherQuestionsList.add(faqResponse)
                                        }

                                    }
        //remove duplicates
                                    topicsList = topicsList.toSet().toList() as ArrayList<FaqTopic>
                                    PreferencesManager.getInstance(context)!!.saveFAQTopics(topicsList)
        //topic set from response
                                    val textTopics = requireView().findViewById<AppCompatTextView>(R.id.textTopics)!!
                                    // Each new response resets the topic label to "all topics",
                                    // discarding any earlier topic selection.
                                    textTopics.text = getString(R.string.all_topics)

                                    //updating UI list
                                    if (topQuestionsList.size > 0) {
                                        // A section is added only when it has items. Example: 2
                                        // top and 3 other questions give 7 rows: a header, 2
                                        // items, a header, 3 items.
                                        topicsListWithHeader.add(FAQResponse("", -1, getString(R.string.top_questions), false, getString(R.string.top_questions), ""))
                                        topicsListWithHeader.addAll(topQuestionsList)
                                    }
                                    if (otherQuestionsList.size > 0) {
                                        topicsListWithHeader.add(FAQResponse("", -1, getString(R.string.other_questions), false, getString(R.string.other_questions), ""))
                                        topicsListWithHeader.addAll(otherQuestionsList)
                                    }
                                    Timber.i("topicsListWithHeader Size : "+topicsListWithHeader.size)
                                    // A new adapter is built on every response; the click lambda
                                    // receives the tapped item, which may be null, and opens its
                                    // link.
                                    val faqListAdapter = FAQListAdapter(topicsListWithHeader) { view ->
                                        if (view != null) {
                                            val browse = Intent(Intent.ACTION_VIEW, Uri.parse(view.link))

                                            startActivity(browse)
                                        }
                                    }
                                    //init the list
                                    requireView().findViewById<RecyclerView>(R.id.rvTopicsList)!!.adapter = faqListAdapter
                                    requireView().findViewById<RecyclerView>(R.id.rvTopicsList)!!.adapter?.notifyDataSetChanged()
                                }
                            })


        // A non-null message shows the progress dialog or updates its text, and null dismisses it.
        // The dialog lives in Utility.progresDialog, so one that is already showing is reused.
        // Example: "Loading" then "Saving" change the text of one dialog, and a later null closes
        // it.
        viewModel.loading.observe(viewLifecycleOwner, Observer <String?> {
            val message: String? = it

            if (message != null) {
                if (Utility.progresDialog == null || !Utility.progresDialog!!.isShowing) {
                    activity?.let { activity ->
                        Utility.progresDialog = Dialog(activity)
                    }
                    Utility.progresDialog?.setCancelable(false)
                    Utility.progresDialog?.setContentView(R.layout.progress_bar_layout)
                    // A failure to show the dialog is printed and not rethrown, so the observer
                    // goes on to set the message text.
                    try {
                        Utility.progresDialog?.show()
                    } catch (e: Exception) {

                        e.printStackTrace()
                    }
                }
                if (message != null) {
                    Utility.progresDialog?.findViewById<AppCompatTextView>(R.id.tvMessage)?.text = message
                }
            } else {
                // An IllegalArgumentException from dismiss is ignored. The finally block always
                // clears the shared reference, so the next message creates a new dialog.
                try {
                    if (Utility.progresDialog != null && Utility.progresDialog!!.isShowing) {
                        Utility.progresDialog?.dismiss()
                    }
                }catch (e: IllegalArgumentException) {
                    //ignore this exception
                } finally {
                    Utility.progresDialog = null
                }
            }
        })



        //setup list View properties
        requireView().findViewById<RecyclerView>(R.id.rvTopicsList)!!.layoutManager = LinearLayoutManager(context)
        // Tells the RecyclerView that adapter changes do not alter its own size.
        requireView().findViewById<RecyclerView>(R.id.rvTopicsList)!!.setHasFixedSize(true)

        requireView().findViewById<AppCompatTextView>(R.id.textTopics)!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                // The bottom sheet gets this fragment as its FaqTopicSelectionListener and the
                // current topics under the key "topics". It is shown only while the fragment is
                // attached to an activity.
                val bottomSheetFAQ = FAQBottomSheetFragment(this@FAQFragment)
                val bundle = Bundle()
                bundle.putParcelableArrayList("topics", topicsList)
                bottomSheetFAQ.setArguments(bundle)
                activity?.supportFragmentManager?.let { manager ->
                    bottomSheetFAQ.show(manager, bottomSheetFAQ.tag)
                }
            }
        })

    }

override fun faqTopicSelected(topicSelected: FaqTopic) {
    }


    /**
     * Keeps the data-set items whose topic string is exactly one of the selected names, then
     * updates the label and the list.
     */
    override fun faqTopicsToSearch(topicsToSearch: MutableList<String>) {
        Timber.i("search FAQ By Topic - topicNames size : "+topicsToSearch.size)
        //topic change - update search list with filter results

        val topicResultsList = ArrayList<FAQResponse>()
        if (!dataSet.isEmpty()) {
            for (faq in dataSet) {
                if(faq != null && topicsToSearch.contains(faq.topic)) {
                    topicResultsList.add(faq)
                }
            }
        }


        //update topic string
        if(topicsToSearch.size == topicsList.size) {
            //update topic with first item

            if(topicsToSearch.isNotEmpty()) {
                requireView().findViewById<AppCompatTextView>(R.id.textTopics)!!.text = topicsToSearch[0]
            }

        } else {
            //multiple selection

            if(topicsToSearch.size > 1) {
                if(topicsToSearch.contains(getString(R.string.all_topics))) {
                    requireView().findViewById<AppCompatTextView>(R.id.textTopics)!!.text = getString(R.string.all_topics)
                } else {
                    requireView().findViewById<AppCompatTextView>(R.id.textTopics)!!.text = getString(R.string.multiple_topics)
                }

            } else if (topicsToSearch.isNotEmpty()) {
                requireView().findViewById<AppCompatTextView>(R.id.textTopics)!!.text = topicsToSearch[0]
            }

        }


        //show topic results
        if(topicResultsList.isNotEmpty() && requireView().findViewById<AppCompatTextView>(R.id.textTopics)!!.text != getString(R.string.all_topics)) {
            //update UI with topic results

            val faqListAdapter = FAQListAdapter(topicResultsList) { view ->
                if (view != null) {
                    val browse = Intent(Intent.ACTION_VIEW, Uri.parse(view.link))

                    startActivity(browse)
                }
            }
            //init the list
            requireView().findViewById<RecyclerView>(R.id.rvTopicsList)!!.adapter = faqListAdapter
            requireView().findViewById<RecyclerView>(R.id.rvTopicsList)!!.adapter?.notifyDataSetChanged()

        } else {
            //no topic results or all topics selected - reload FAQ details
            fetchFAQDetails()
        }

    }

    /**
     * When offline, shows the error state and a snackbar, the latter only while a view exists;
     * when online, asks the view model for the FAQ list in one language.
     */
    private fun fetchFAQDetails() {
        if (!NetworkUtility.isDeviceOnLine(context)) {
            Timber.i("get Topics query failed : no network")
            view?.let {
                showErrorUI(true)
                Snackbar.make(it, getString(R.string.network_unavailable), Snackbar.LENGTH_LONG).show()
            }
        } else {
            val supportedLangs = HashSet<String>()
            supportedLangs.add("de")
            supportedLangs.add("en")
            supportedLangs.add("es")
            supportedLangs.add("fr")
            supportedLangs.add("it")
            supportedLangs.add("nl")
            Timber.i("App supported locales : " + supportedLangs.toString())

            // Falls back to "en" when the device language is not in the set. Example: "fr"
            // requests "fr", while "pt" requests "en".
            var locale = "en"


            if (supportedLangs.contains(Locale.getDefault().language)) {
                locale = Locale.getDefault().language
            }
            Timber.i("get Topics for language : $locale")

            viewModel.getFaqList(locale)
        }

    }


    /**
     * Fetches on every call, whatever the value of isVisibleToUser, so each visibility change in a
     * pager starts another request.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        Timber.i("setUserVisibleHint")

        fetchFAQDetails()
    }


    /**
     * Hides the topic label while a query is active. A non-empty query lists the matching titles;
     * an empty query restores the full list with headers.
     */
    private fun searchTopicFromUI(textToSearch: String) {
        requireView().findViewById<AppCompatTextView>(R.id.textTopics)!!.visibility = View.GONE


        //filter data set based on search string from results
        if (textToSearch.trim().isNotEmpty()) {
            Timber.i("Topic Search string : $textToSearch")

            val query = textToSearch.trim()
            Timber.i("Search FAQ topics - textToSearch : $query Data size " + dataSet.size)

            //topic search events
            showSearchIndicator(true)

            val filterList = ArrayList<FAQResponse>()
            // The results header is always the first row, so a size of 1 afterwards means nothing
            // matched.
            filterList.add(FAQResponse("", -1, getString(R.string.search_results), false, getString(R.string.search_results), ""))


            if (!dataSet.isEmpty()) {
                for (faq in dataSet) {
                    // Case-insensitive substring match on the title only. Example: "reset" matches
                    // "How do I Reset the device?".
                    if (faq != null && faq.title.toLowerCase().contains(query.toLowerCase())) {
                        Timber.i("Search FAQ matched : ${faq.title}")
                        filterList.add(faq)
                    }
                }
            }

            Timber.i("update FAQ results : result size : " + filterList.size)
            // The scan runs synchronously on this thread, so the indicator is switched on and off
            // within the same call.
            showSearchIndicator(false)
            if(filterList.size == 1) {
                //no results
                showErrorUI(true)
            } else {
                showErrorUI(false)
                val faqSearchListAdapter = FAQListAdapter(filterList) { view ->
                    if (view != null) {
                        val browse = Intent(Intent.ACTION_VIEW, Uri.parse(view.link))

                        startActivity(browse)
                    }
                }
                //init the list
                requireView().findViewById<RecyclerView>(R.id.rvTopicsList)!!.adapter = faqSearchListAdapter
                requireView().findViewById<RecyclerView>(R.id.rvTopicsList)!!.adapter?.notifyDataSetChanged()
            }



        } else {

            //clear search indicator and suggestions - if any
            requireView().findViewById<AppCompatTextView>(R.id.tvSearchResults)?.visibility = View.GONE
            // Empty query: hides the results caption and the indicator before deciding between the
            // error state and the full list.
            showSearchIndicator(false)

            //clear search results
            if (dataSet?.size == 0) {
                //no data - show error message
                showErrorUI(true)

            } else {
                showErrorUI(false)
                requireView().findViewById<AppCompatTextView>(R.id.textTopics)!!.visibility = View.VISIBLE
                // Restores the label to the first topic, which is "all topics" after any non-empty
                // response.
                requireView().findViewById<AppCompatTextView>(R.id.textTopics)!!.text = topicsList[0]?.topicName

                val faqListAdapter = FAQListAdapter(topicsListWithHeader) { view->
                    if (view != null) {
                        val browse = Intent(Intent.ACTION_VIEW, Uri.parse(view.link))

                        startActivity(browse)
                    }
                }
                //init the list
                requireView().findViewById<RecyclerView>(R.id.rvTopicsList)!!.adapter = faqListAdapter
                requireView().findViewById<RecyclerView>(R.id.rvTopicsList)!!.adapter?.notifyDataSetChanged()

            }


        }

    }

    /**
     * Exactly one of the no-topics message and the list is visible after each call.
     */
    private fun showErrorUI(show: Boolean) {

        if (show) {
            requireView().findViewById<AppCompatTextView>(R.id.tvNoTopics)!!.visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.rvTopicsList)!!.visibility = View.GONE
        } else {
            requireView().findViewById<AppCompatTextView>(R.id.tvNoTopics)!!.visibility = View.GONE
            requireView().findViewById<RecyclerView>(R.id.rvTopicsList)!!.visibility = View.VISIBLE
        }
    }


    /**
     * Shows the progress bar while searching and switches the search box's left drawable with the
     * same flag.
     */
    private fun showSearchIndicator(show: Boolean) {
        requireView().findViewById<ProgressBar>(R.id.pbSearchTopic)!!.visibility = if (show) View.VISIBLE else View.GONE
        requireView().findViewById<ClearEditText>(R.id.etSearchFAQ)!!.showDrawableLeft(show)
    }


}
