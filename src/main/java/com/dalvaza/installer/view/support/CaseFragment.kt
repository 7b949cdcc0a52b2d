/*
 * Lists support cases and lets the user search them or open one. Each call to setUserVisibleHint
 * checks connectivity, fetches a bearer token with the stored email and password, saves it, and
 * then loads recent cases into the RecyclerView. Typing in the search box is debounced through a
 * Handler that posts the fragment itself as the Runnable, so run() leads to searchCaseFromUI.
 * Recent cases and search results share one CaseListAdapter, switched by viewType 0 or 1. dataSet
 * keeps the recent list so it can be restored when the box is cleared. View-model LiveData for
 * loading, network and error states drives a progress dialog, a snackbar, a toast, a dialog or the
 * inline error view.
 */
package com.dalvaza.installer.view.support

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.CaseDetails
import com.dalvaza.installer.model.data.Error
import com.dalvaza.installer.model.data.ErrorStatus
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.model.data.RecentCaseResponse
import com.dalvaza.installer.model.data.SearchCaseResponse
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.analytics.AnalyticsUtil
import com.dalvaza.installer.view.adapter.CaseListAdapter
import com.dalvaza.installer.view.base.BaseFragment
import com.dalvaza.installer.view.custom.ClearEditText
import com.dalvaza.installer.view.custom.EnToolbar
import com.dalvaza.installer.view.custom.ErrorDialogFragment
import com.dalvaza.installer.view.home.MainActivity
import com.dalvaza.installer.viewmodel.SupportCaseViewModel
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar

import timber.log.Timber
import com.dalvaza.installer.view.base.NetworkCallbackState

/**
 * The fragment is its own debounce Runnable, so removeCallbacks(this) on deBouncer cancels exactly
 * the pending search run.
 */
class CaseFragment : BaseFragment(), Runnable {
    private lateinit var viewModel: SupportCaseViewModel
    /**
     * Holds the last recent-cases list. It starts as an empty list, not null, so showErrorUI and
     * the cleared-search path see size 0 until a load succeeds.
     */
    private var dataSet: ArrayList<CaseDetails>? = arrayListOf()
    /**
     * Assigned in onViewCreated. Until then every ?. call on it does nothing, so the destroy
     * callbacks work even if it was never created.
     */
    private var deBouncer: Handler? = null
    /**
     * Runs after onCreateView, so requireView() already has the inflated layout. The observers use
     * viewLifecycleOwner and are dropped when the view is destroyed.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel =
            ViewModelProvider(this).get(SupportCaseViewModel::class.java)
        // A null loading value is ignored. Only true or false change the progress dialog.
        viewModel.isLoading?.observe(
            viewLifecycleOwner,
            Observer<Boolean?> { isBusy ->
                if (isBusy != null) {
                    if (isBusy) {
                        val activity: Context? = activity
                        val message = getString(R.string.loading)
                        Utility.showProgressDialog(activity, message)
                    } else {
                        Utility.dismissProgressDialog(activity)
                    }
                }
            })
        // The snackbar is anchored on layout_cases. A null message shows nothing.
        viewModel.networkError.observe(viewLifecycleOwner, Observer { message ->
            if (message != null) {
                Snackbar.make(
                    requireView().findViewById<ConstraintLayout>(R.id.layout_cases),
                    message, Snackbar.LENGTH_LONG
                ).show()
            }
        })
        viewModel.error.observe(
            viewLifecycleOwner,
            Observer<Error?> { error -> error?.let { showError(it) } })
        // Only the layout manager is set here. The adapter is attached later, when recent cases or
        // search results arrive.
        requireView().findViewById<RecyclerView>(R.id.rvCasesList).layoutManager =
            LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.rvCasesList).setHasFixedSize(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.fragment_cases_list, container, false)
    }

    /**
     * Clears any pending debounce before the fragment goes away, so run() cannot call
     * requireView() with no view, which would throw IllegalStateException.
     */
    override fun onDestroy() {
        deBouncer?.removeCallbacks(this)
        super.onDestroy()
    }

    /**
     * The same cancel is done when the view is torn down, because the fragment can outlive its
     * view.
     */
    override fun onDestroyView() {
        deBouncer?.removeCallbacks(this)
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<EnToolbar>(R.id.tbCases).addHeaderTitles(getString(R.string.support_cases))
        requireView().findViewById<EnToolbar>(R.id.tbCases).setNavigationIcon(R.drawable.ic_back)

        requireView().findViewById<EnToolbar>(R.id.tbCases).setNavigationOnClickListener {
            activity?.onBackPressed()
        }
        // Created with no Looper argument, so posts run on the thread that called onViewCreated,
        // the main thread.
        deBouncer = Handler()
        Timber.i("CaseFragment loaded")
        requireView().findViewById<ClearEditText>(R.id.etSearchView).addTextChangedListener(object :
            TextWatcher {
            // Each edit cancels the previous pending run and schedules a new one. Typing five
            // characters quickly fires a single search, 400 ms after the last keystroke.
            override fun afterTextChanged(p0: Editable?) {
                deBouncer?.removeCallbacks(this@CaseFragment)
                deBouncer?.postDelayed(this@CaseFragment, 400)
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) = Unit
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) = Unit

        })
        requireView().findViewById<ClearEditText>(R.id.etSearchView)
            .setOnEditorActionListener(object :
                TextView.OnEditorActionListener {
                override fun onEditorAction(textView: TextView?, p1: Int, p2: KeyEvent?): Boolean {
                    // Only the search action is handled. It passes count 1, so text that is too
                    // short turns the hint red. Returning true consumes the action, while false
                    // lets other actions keep their default handling.
                    if (p1 == EditorInfo.IME_ACTION_SEARCH) {
                        Timber.i("Recent Cases Search IME_ACTION_SEARCH : ")
                        searchCaseFromUI(
                            requireView().findViewById<ClearEditText>(R.id.etSearchView).text.toString(),
                            1
                        )
                        // Hides the soft keyboard after an explicit search by using the search
                        // box's window token.
                        val v =
                            requireView().findViewById<ClearEditText>(R.id.etSearchView) as View
                        val imm: InputMethodManager? =
                            v.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                        imm?.hideSoftInputFromWindow(v.windowToken, 0)
                        return true
                    }
                    return false
                }
            })
        requireView().findViewById<FloatingActionButton>(R.id.fabCreateCase).setOnClickListener {
            Timber.i("Create case button clicked ${activity.toString()}")
            // The click is ignored unless the host is MainActivity. AddCaseFragment gets fixed
            // SITE_ID and SITE_Name arguments and is added on the SUPPORT tab.
            if (activity is MainActivity) {

                Timber.i("add case fragment..")
                AnalyticsUtil.getInstance().logEvent(context, "Support_Create_New_Case", null)
                val bundle: Bundle? = Bundle()
                bundle?.putLong("SITE_ID", -1L)
                bundle?.putString("SITE_Name", "NA")
                val fragment = AddCaseFragment()
                fragment.arguments = bundle
                (activity as MainActivity).addFragment(fragment, true, true, MainActivity.Tab.SUPPORT)
                Timber.i("Create system process started")
            }
        }
    }

    /**
     * When offline it shows the no-cases view and a snackbar, but only while the view exists. When
     * online it starts the view-model load and observes the repository's recent-cases LiveData for
     * the result.
     */
    private fun getRecentCaseDetails() {
        if (!NetworkUtility.isDeviceOnLine(context)) {
            Timber.i("get Recent Cases query failed : no network")
            if (view != null) {
                showErrorUI(true)
                Snackbar.make(
                    requireView(),
                    getString(R.string.network_unavailable), Snackbar.LENGTH_LONG
                ).show()
            }
        } else {
            viewModel.getRecentCaseDetails()
            viewModel.repo.recentCasesResponse.observe(
                viewLifecycleOwner,
                Observer<RecentCaseResponse?> { response ->
                    if (response == null) {
                        showErrorUI(true)
                    } else {
                        showSearchView()
                        // The no-cases view appears only when both the response and the stored
                        // list are empty. If the response is empty but dataSet held 2 items, the
                        // else branch runs: dataSet becomes the empty list and an empty adapter is
                        // attached.
                        if (response.cases?.size == 0 && (dataSet?.size ?: 0) == 0) {
                            Timber.i("Recent Cases list loaded size :${response.cases?.size}")
                            showErrorUI(true)
                        } else {
                            dataSet = response.cases
                            Timber.i("Recent Cases list loaded size :${response.cases?.size}")
                            showErrorUI(false)
                            // A new adapter is built on every response. Its click lambda routes
                            // each row to listItemClicked.
                            val adapter =
                                CaseListAdapter(response.cases) { caseDetails: CaseDetails? ->
                                    (listItemClicked(
                                        caseDetails
                                    ))
                                }
                            requireView().findViewById<RecyclerView>(R.id.rvCasesList).adapter =
                                adapter
                            requireView().findViewById<RecyclerView>(R.id.rvCasesList).adapter?.notifyDataSetChanged()
                        }
                    }
                })
        }
    }

    /**
     * Only the case number is passed, under PARCEL_CASE_DETAILS, and a null case puts a null
     * string. If the host is not MainActivity, navigation is skipped but the analytics event is
     * still logged.
     */
    private fun listItemClicked(caseListDetails: CaseDetails?) {
        Timber.i("listItemClicked..")
        var fragment: Fragment = CaseDetailsFragment()
        val bundle = Bundle()
        bundle.putString("PARCEL_CASE_DETAILS", caseListDetails?.caseNumber)
        fragment.arguments = bundle
        (activity as? MainActivity)?.addFragment(
            fragment,
            true,
            true,
            MainActivity.Tab.SUPPORT
        )
        logEvent("Support_Cases_selected", Bundle())
    }

    /**
     * This is the debounce target. It sends the trimmed box text with count 0, so a too-short hint
     * stays black while the user is typing.
     */
    override fun run() {
        searchCaseFromUI(
            requireView().findViewById<ClearEditText>(R.id.etSearchView).text.toString().trim(),
            0
        )
    }

    /*
    * Searches once the trimmed text is longer than 4 characters, otherwise shows the
    * character limit hint; an empty text restores the recent cases list.
    * */
    fun searchCaseFromUI(text: String, count: Int) {
        if (text.trim().isNotEmpty()) {
            Timber.i("Recent Cases Search string : $text")
            // Length is counted after trimming: "12345" searches, while " 1234 " shows the
            // character-limit hint instead.
            if (text.trim().length > 4) {
                requireView().findViewById<AppCompatTextView>(R.id.tvSearchCharLimit).visibility =
                    View.GONE
                val searchText = text.trim()
                if (!NetworkUtility.isDeviceOnLine(context)) {
                    showSearchIndicator(false)
                    Timber.i("search cases query failed : no network")
                    if (view != null) {
                        Snackbar.make(
                            requireView(),
                            getString(R.string.network_unavailable), Snackbar.LENGTH_LONG
                        ).show()
                    }
                } else {
                    Timber.i("search cases query excution started ")
                    showSearchIndicator(true)
                    onSearchTextUpdate(searchText)
                    // The results observer is registered on the repository's search LiveData, and
                    // search results are read only from there.
                    viewModel.repo.searchDetailsResponse.observe(
                        viewLifecycleOwner,
                        Observer<SearchCaseResponse?> { response ->
                            if (response != null && viewModel.isSearching.value == false) {
                                Timber.i("search case details received : result size : ${response.cases?.size}")
                                showSearchIndicator(false)
                                // An empty result hides the results label and asks for the
                                // no-cases view. showErrorUI still shows the list if the box is
                                // empty by then.
                                if (response.cases?.size == 0) {
                                    requireView().findViewById<AppCompatTextView>(R.id.tvSearchResults)?.visibility =
                                        View.GONE
                                    showErrorUI(true)
                                } else {
                                    requireView().findViewById<AppCompatTextView>(R.id.tvSearchResults)?.visibility =
                                        View.VISIBLE
                                    showErrorUI(false)
                                    val rvCases = requireView().findViewById<RecyclerView>(R.id.rvCasesList)
                                    (rvCases?.adapter as? CaseListAdapter ?: CaseListAdapter(dataSet) { caseDetails: CaseDetails? ->
                                        listItemClicked(caseDetails)
                                    }.also { rvCases?.adapter = it }).apply {
                                        viewType = 1

                                        dataset = response.cases
                                        notifyDataSetChanged()
                                    }
                                }
                            }
                        })
                }
            } else {
                requireView().findViewById<AppCompatTextView>(R.id.tvSearchCharLimit).visibility =
                    View.VISIBLE
                // count 1 comes from the keyboard search action, so the hint turns red. The
                // debounced path passes 0 and leaves it black.
                if (count == 1) { // on IME_ACTION_SEARCH
                    requireView().findViewById<AppCompatTextView>(R.id.tvSearchCharLimit)
                        .setTextColor(Color.RED)
                } else {
                    requireView().findViewById<AppCompatTextView>(R.id.tvSearchCharLimit)
                        .setTextColor(Color.BLACK)
                }
            }
        } else {
            requireView().findViewById<AppCompatTextView>(R.id.tvSearchResults)?.visibility =
                View.GONE
            showSearchIndicator(false)
            // An empty box restores the stored recent list in normal mode, viewType 0. This
            // expects an adapter already attached by an earlier load or search.
            if (dataSet?.size == 0) {
                showErrorUI(true)
            } else {
                showErrorUI(false)
                (requireView().findViewById<RecyclerView>(R.id.rvCasesList)?.adapter as CaseListAdapter).apply {
                    viewType = 0
                    dataset = dataSet
                    notifyDataSetChanged()
                }
            }
        }
    }


    /**
     * error.show picks one of three presentations: a toast, a blocking dialog or the inline error
     * view.
     */
    private fun showError(error: com.dalvaza.installer.model.data.Error) {
        when (error.show) {
            ErrorStatus.TOAST -> {
                val context = context
                val errorMessage = error.message
                // The toast needs an attached context and a non-empty message. Any throwable from
                // showing it is printed rather than propagated.
                if (context != null) {
                    try {
                        if (!TextUtils.isEmpty(errorMessage)) {
                            Toast.makeText(context, errorMessage, Toast.LENGTH_LONG)
                                .show()
                        }
                    } catch (exception: Throwable) {
                        exception.printStackTrace()
                    }
                }
            }
            ErrorStatus.DIALOG -> {
                val errorDialogFragment = ErrorDialogFragment()
                // The title depends on the error type: ENVOY errors get their own string, and
                // every other type gets the server error string.
                errorDialogFragment.mTitle = getString(
                    if (error.type == ErrorType.ENVOY) R.string.envoy_error else
                        R.string.server_error
                )
                errorDialogFragment.mDescription = error.message
                errorDialogFragment.mPositiveButton = getString(R.string.okay)
                val fragmentManager = activity?.supportFragmentManager
                try {
                    // The dialog cannot be cancelled. executePendingTransactions makes it show at
                    // once, and isAdded stops the same instance from being added twice. Exceptions
                    // are only logged.
                    if (!errorDialogFragment.isAdded) {
                        if (fragmentManager != null) {
                            errorDialogFragment.isCancelable = false
                            errorDialogFragment.show(fragmentManager, "")
                        }
                        fragmentManager?.executePendingTransactions()
                    }
                } catch (exception: java.lang.Exception) {
                    Timber.e(exception.localizedMessage)
                }
            }
            // Replaces the list area with the inline error view and hides the search box, so the
            // user cannot search against a failed load.
            ErrorStatus.LINEAR -> {
                val errorView = requireView()?.findViewById<View>(R.id.errorView)
                errorView?.visibility = View.VISIBLE
                showSearchView(false)
                val tvErrorTitle = requireView()?.findViewById<AppCompatTextView>(R.id.tvErrorTitle)
                tvErrorTitle?.text = getString(
                    if (error.type == ErrorType.ENVOY) R.string.envoy_error else
                        R.string.server_error
                )
                val tvDesc = requireView()?.findViewById<AppCompatTextView>(R.id.tvDesc)
                tvDesc?.text = error.message
                val btReport = requireView()?.findViewById<AppCompatButton>(R.id.btReport)
                btReport?.text = getString(R.string.try_again)
                // Try again reloads recent cases and hides the error view. The search box stays
                // hidden until a load succeeds and calls showSearchView.
                requireView()?.findViewById<AppCompatButton>(R.id.btReport)?.setOnClickListener {
                    getRecentCaseDetails()
                    errorView?.visibility =
                        View.GONE
                }
                val btCancel = requireView()?.findViewById<AppCompatButton>(R.id.btCancel)
                btCancel?.visibility = View.GONE
            }
        }

    }

    /**
     * Connectivity changes reported by the base fragment are ignored here.
     */
    override fun onConnectivityChange(isConnected: Boolean, tag: NetworkCallbackState) {}

    /**
     * Runs the token fetch whenever it is called, whatever the value of isVisibleToUser. Recent
     * cases load only after a token arrives.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        if (!NetworkUtility.isDeviceOnLine(context)) {
            Timber.i("get Bearer token query failed : no network")
            if (view != null) {
                showErrorUI(true)
                Snackbar.make(
                    requireView().findViewById<ConstraintLayout>(R.id.layout_cases),
                    getString(R.string.network_unavailable),
                    Snackbar.LENGTH_LONG
                ).show()
            }
        } else {
            val email =
                PreferencesManager.getInstance(context)?.userEmail.toString()

            val password =
                PreferencesManager.getInstance(context)?.userPassword.toString()
            val bearerTokenObserver: LiveData<String?> = viewModel.getBearerToken(
                email,
                password
            )
            // This observer is tied to the fragment, not its view. It removes every observer of
            // this token LiveData after the first non-null token, so each call loads recent cases
            // at most once.
            bearerTokenObserver.observe(
                this,
                Observer
                { response ->
                    if (response != null) {
                        Timber.i("Service manager token response callback.. ")
                        Timber.i("Service manager token received ")
                        // The token is stored before getRecentCaseDetails runs, so it is in
                        // preferences when the recent-cases load starts.
                        PreferencesManager.getInstance(context)?.setServiceManagerToken(response)
                        bearerTokenObserver.removeObservers(this@CaseFragment)
                        getRecentCaseDetails()
                    }
                })

        }
    }

    /**
     * Starts the search in the view model. Results come back through the repository LiveData
     * observed in searchCaseFromUI.
     */
    private fun onSearchTextUpdate(text: String) {
        viewModel.searchCaseDetails(text.trim())
    }

    /**
     * Called with no argument it shows the box. false hides it, as the inline error view does.
     */
    fun showSearchView(set: Boolean = true) {
        val search = requireView().findViewById<EditText>(R.id.etSearchView)
        search?.visibility = when (set) {
            true -> View.VISIBLE
            else -> View.GONE
        }
    }

    /**
     * Whenever the search box is empty, the caller's flag is overridden by whether dataSet is
     * empty. For example, showErrorUI(true) with 3 stored cases and an empty box still shows the
     * list.
     */
    fun showErrorUI(show: Boolean) {
        var showUI = show
        // with an empty search box the no-cases view only depends on the loaded list
        if (requireView().findViewById<ClearEditText>(R.id.etSearchView)?.text?.toString()?.trim()
                ?.isEmpty() == true
        ) {
            showUI = dataSet?.size == 0
        }
        if (showUI) {
            requireView().findViewById<AppCompatTextView>(R.id.tvNoCases).visibility =
                View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.rvCasesList).visibility =
                View.GONE
        } else {
            requireView().findViewById<AppCompatTextView>(R.id.tvNoCases).visibility =
                View.GONE
            requireView().findViewById<RecyclerView>(R.id.rvCasesList).visibility =
                View.VISIBLE
        }
    }

    /**
     * The progress bar and the search box's left drawable are toggled together, so both reflect
     * the same searching state.
     */
    fun showSearchIndicator(isShow: Boolean) {
        Timber.i("showSearchIndicator : isShow - $isShow")
        val pbSearchCase = requireView().findViewById<ProgressBar>(R.id.pbSearchCase)
        pbSearchCase.visibility = when (isShow) {
            false -> View.GONE
            else -> View.VISIBLE
        }
        requireView().findViewById<ClearEditText>(R.id.etSearchView).showDrawableLeft(isShow)
    }
}
