/*
 * Shows a support-case list with a search box. Each time the fragment becomes visible it checks
 * the network, fetches a token with the stored email and password, saves it, and then loads recent
 * cases into the RecyclerView. Typing is debounced by 400 ms, and the server is searched only for
 * queries of five or more characters. Results go into the same CaseListAdapter in search mode, and
 * clearing the box switches it back to the saved recent cases. The viewModel must be set in
 * onActivityCreated before onResume triggers loading, and dataSet holds the last recent-case list
 * used to restore the list and pick the empty state.
 */
package com.dalvaza.installer.view.support.cases

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.dalvaza.installer.R
import com.dalvaza.installer.core.data.CaseDetails
import com.dalvaza.installer.model.data.Error
import com.dalvaza.installer.model.data.ErrorShow
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.model.data.SearchCaseResponse
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.utils.DialogUtils
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.analytics.AnalyticsUtil
import com.dalvaza.installer.view.base.BaseFragment
import com.dalvaza.installer.view.base.NetworkCallbackState
import com.dalvaza.installer.view.custom.EnToolbar
import com.dalvaza.installer.view.custom.ErrorDialogFragment
import com.dalvaza.installer.view.home.MainActivity
import com.google.android.material.snackbar.Snackbar
import timber.log.Timber
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.dalvaza.installer.view.custom.ClearEditText
import com.google.android.material.floatingactionbutton.FloatingActionButton

/**
 * Each of these properties calls requireView().findViewById on every read, so they may only be
 * used while the fragment has a view; requireView throws IllegalStateException otherwise.
 */
private val Fragment.layout_cases: ConstraintLayout
    get() = requireView().findViewById(R.id.layout_cases)

private val Fragment.rvCasesList: RecyclerView
    get() = requireView().findViewById(R.id.rvCasesList)

private val Fragment.tbCases: EnToolbar
    get() = requireView().findViewById(R.id.tbCases)

private val Fragment.etSearchView: ClearEditText
    get() = requireView().findViewById(R.id.etSearchView)

private val Fragment.fabCreateCase: FloatingActionButton
    get() = requireView().findViewById(R.id.fabCreateCase)

private val Fragment.tvSearchCharLimit: AppCompatTextView
    get() = requireView().findViewById(R.id.tvSearchCharLimit)

private val Fragment.tvSearchResults: AppCompatTextView
    get() = requireView().findViewById(R.id.tvSearchResults)

private val Fragment.errorView: View
    get() = requireView().findViewById(R.id.errorView)

private val Fragment.tvErrorTitle: AppCompatTextView
    get() = requireView().findViewById(R.id.tvErrorTitle)

private val Fragment.tvDesc: AppCompatTextView
    get() = requireView().findViewById(R.id.tvDesc)

private val Fragment.btReport: AppCompatButton
    get() = requireView().findViewById(R.id.btReport)

private val Fragment.btCancel: AppCompatButton
    get() = requireView().findViewById(R.id.btCancel)

private val Fragment.tvNoCases: AppCompatTextView
    get() = requireView().findViewById(R.id.tvNoCases)

private val Fragment.pbSearchCase: ProgressBar
    get() = requireView().findViewById(R.id.pbSearchCase)

class CaseFragment : BaseFragment(), Runnable {
    private lateinit var viewModel: SupportCaseViewModel
    // Last recent-case list from the server; it is restored when the search box is cleared and
    // decides the empty state when there is no query.
    private var dataSet: ArrayList<CaseDetails>? = ArrayList()
    // Created in onViewCreated and used to delay run() until typing pauses.
    private var deBouncer: Handler? = null

    // First step of loading. When offline it shows the empty state and a snackbar. When online it
    // requests a token and, once one arrives, continues to getRecentCaseDetails.
    private fun getBearerToken() {
        if (!NetworkUtility.isDeviceOnLine(context)) {
            Timber.i("get Bearer token query failed : no network")
            if (view != null) {
                showErrorUI(true)
                Snackbar.make(
                    layout_cases,
                    getString(R.string.network_unavailable), Snackbar.LENGTH_LONG
                ).show()
            }
            return
        }
        val bearerTokenObj = viewModel.getBearerToken(
                    PreferencesManager.getInstance(context)?.userEmail.toString(),
                    PreferencesManager.getInstance(context)?.userPassword.toString())

        // Observed with the fragment itself as owner, so the observer outlives a single view.
        bearerTokenObj
            .observe(this, Observer { token ->
                token?.let {
                    Timber.i( "Service manager token received in response callback.. ")
                    PreferencesManager.getInstance(context)?.serviceManagerToken = token
                    // Removing the observers keeps later emissions of this LiveData from starting
                    // another recent-case load.
                    bearerTokenObj.removeObservers(this)
                    getRecentCaseDetails()
                }
            })
    }

    // Called after a token is stored and from the on-screen error's retry button. A null response
    // shows the empty state, and any non-null response re-shows the search box.
    private fun getRecentCaseDetails() {
        if (!NetworkUtility.isDeviceOnLine(context)) {
            Timber.i("get Recent Cases query failed : no network")
            view?.let {
                showErrorUI(true)
                Snackbar.make(
                    it,
                    getString(R.string.network_unavailable), Snackbar.LENGTH_LONG
                ).show()
            }
            return
        }
        viewModel.getRecentCasesList().observe(viewLifecycleOwner, Observer { response ->
            if (response == null){

                showErrorUI(true)
                return@Observer
            } else {
                showSearchView(true)
            }

            response.cases?.let {
                // An empty reply only stops early when nothing was loaded before. If dataSet held
                // 3 cases, the code falls through, dataSet becomes the empty list, and showErrorUI
                // then shows the no-cases text when the search box is empty.
                if(it.size == 0 && (dataSet?.size ?: 0) == 0) {
                    Timber.i( "Recent Cases list loaded size :%s", response.cases?.size)
                    showErrorUI(true)
                    return@Observer
                }
            }

            // If response.cases is null, dataSet becomes null, and showErrorUI treats that as
            // non-empty and shows the list.
            dataSet = response.cases
            Timber.i( "Recent Cases list loaded size :%s", response.cases?.size)

            showErrorUI(false)
            // A new adapter is built on every response, which also discards any search-result
            // mode.
            val adapter = CaseListAdapter(response.cases) { listItem: CaseDetails? -> listItemClicked(listItem) }
            rvCasesList.adapter = adapter

            rvCasesList.adapter?.let {
                it.notifyDataSetChanged()
            } ?: showErrorUI(true)
        })
    }

    fun listItemClicked(selectedCase: CaseDetails?) {
        Timber.i( "listItemClicked..")
        val fragment = CaseDetailsFragment.newInstance()
        val bundle = Bundle()
        // Only the case number is passed, under "PARCEL_CASE_DETAILS"; it is null when
        // selectedCase is null.
        bundle.putString("PARCEL_CASE_DETAILS", selectedCase?.caseNumber)
        fragment.arguments = bundle
        (activity as? MainActivity)?.apply {
            addFragment(fragment, true, true, MainActivity.Tab.SUPPORT)
        }
        logEvent("Support_Cases_selected", Bundle())

    }

    // Offline searches only hide the progress indicator and show a snackbar. The current list is
    // left as it was.
    private fun searchCaseDetails(textToSearch: String) {
        if (!NetworkUtility.isDeviceOnLine(context)) {
            showSearchIndicator(false)
            Timber.i("search cases query failed : no network")
            view?.let {
                Snackbar.make(
                    it,
                    getString(R.string.network_unavailable), Snackbar.LENGTH_LONG
                ).show()
            }
            return
        }
        Timber.i("search cases query excution started ")
        showSearchIndicator(true)
        viewModel.searchCaseDetails(textToSearch).observe(viewLifecycleOwner, Observer { response ->
            response?.let {
                // Results are applied only when isSearching is exactly false. A true or null value
                // drops this emission without hiding the indicator.
                if (viewModel.isSearching.value == false)
                    updateSearchResultUI(it)
            }
        })
    }

    private fun showError(error: Error) {
        when (error.show) {
            ErrorShow.DIALOG -> {
                val dialogFragment = ErrorDialogFragment()
                // ENVOY errors get the envoy_error title, and every other type gets server_error.
                // The on-screen branch below uses the same rule.
                dialogFragment.mTitle = getString(if (error.type == ErrorType.ENVOY) R.string.envoy_error else R.string.server_error)
                dialogFragment.mDescription = error.message
                dialogFragment.mPositiveButton = getString(R.string.ok)
                dialogFragment.mPositiveButtonColor = R.color.dusty_orange
                DialogUtils.launchDialog(dialogFragment, activity?.supportFragmentManager, "")
            }
            // The on-screen error replaces the search box and offers a single retry button, since
            // cancel is hidden.
            ErrorShow.ONSCREEN -> {
                val errorView = errorView
                errorView.visibility = View.VISIBLE
                showSearchView(false)
                tvErrorTitle?.text = getString(if (error.type == ErrorType.ENVOY) R.string.envoy_error else R.string.server_error)
                tvDesc?.text = error.message
                btReport?.text = getString(R.string.try_again)
                // Retry reloads recent cases with the stored token rather than fetching a new one,
                // then hides the error view.
                btReport?.setOnClickListener {
                    getRecentCaseDetails()
                    errorView.visibility = View.GONE
                }
                btCancel.visibility = View.GONE
            }
            ErrorShow.TOAST -> Utility.showToast(context, error.message)
            else -> {
            }
        }
    }

    // The parameter only matters while the search box has text, where true shows the no-cases text
    // and hides the list. With an empty box, the choice depends only on whether dataSet is empty.
    private fun showErrorUI(showData: Boolean) {
        if (etSearchView?.text.toString().trim().isEmpty()){
            // A null dataSet makes this false, so the list is shown.
            val isShowData = dataSet?.size == 0
            if (isShowData) {
                tvNoCases.visibility = View.VISIBLE
                rvCasesList.visibility = View.GONE
            } else {
                tvNoCases.visibility = View.GONE
                rvCasesList.visibility = View.VISIBLE
            }
        } else {
            if (showData) {
                tvNoCases.visibility = View.VISIBLE
                rvCasesList.visibility = View.GONE
            } else {
                tvNoCases.visibility = View.GONE
                rvCasesList.visibility = View.VISIBLE
            }
        }
    }

    // The progress bar and the search box's left drawable are toggled together.
    private fun showSearchIndicator(isShow: Boolean) {
        Timber.i( "showSearchIndicator : isShow - %s", isShow)
        pbSearchCase.visibility = if (isShow) View.VISIBLE else View.GONE
        etSearchView.showDrawableLeft(isShow)
    }

    private fun updateSearchResultUI(response: SearchCaseResponse) {
        Timber.i( "search case details received : result size : %s",response.cases?.size)
        showSearchIndicator(false)
        // A null cases list is not equal to 0, so it proceeds and passes null to the adapter.
        if(response.cases?.size == 0) {
            tvSearchResults?.visibility = View.GONE
            showErrorUI(true)
            return
        }
        tvSearchResults?.visibility = View.VISIBLE
        showErrorUI(false)

        // Reuses the current adapter when it is a CaseListAdapter. Otherwise it builds one over
        // dataSet and attaches it before switching to search results.
        val adapter = rvCasesList.adapter as? CaseListAdapter
            ?: CaseListAdapter(dataSet) { listItem: CaseDetails? -> listItemClicked(listItem) }.also { rvCasesList.adapter = it }
        adapter.updateDataSet(CaseListAdapter.TYPE_SEARCH_RESULT, response.cases)

    }

    // Every visibility change restarts the full chain: token first, then recent cases.
    override fun handleVisibilityChange() {
        super.handleVisibilityChange()
        getBearerToken()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The ViewModel is scoped to this fragment and must exist before onResume calls
        // handleVisibilityChange.
        viewModel = ViewModelProvider(this).get(SupportCaseViewModel::class.java)

        // Shows a loading dialog while true and dismisses it when false. Null values are ignored.
        viewModel.isLoading?.observe(viewLifecycleOwner, Observer { isLoading->
            isLoading?.let {
                if (isLoading)
                    DialogUtils.showDialog(activity, true, getString(R.string.loading))
                else
                    DialogUtils.showDialog(activity, false)
            }
        })

        viewModel.networkError.observe(viewLifecycleOwner, Observer { message ->
            message?.let {
                Snackbar.make(
                    layout_cases, message, Snackbar.LENGTH_LONG
                ).show()
            }
        })

        viewModel.error.observe(viewLifecycleOwner, Observer { error ->
            error?.let {
                showError(error)
            }
        })
        // The layout manager is set once here, and each later adapter reuses it.
        rvCasesList.layoutManager = LinearLayoutManager(context)
        rvCasesList.setHasFixedSize(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_cases_list, container, false)
    }

    override fun onConnectivityChange(isConnected: Boolean, tag: NetworkCallbackState) {
    }

    override fun onDestroy() {
        // Cancels a pending debounced search, because run() reads the search view and needs a live
        // view.
        deBouncer?.removeCallbacks(this)
        super.onDestroy()
    }

    override fun onDestroyView() {
        // The same cancellation is done when the view goes away, since run() would otherwise read
        // a destroyed view.
        deBouncer?.removeCallbacks(this)
        super.onDestroyView()
    }
    override fun onResume() {
        super.onResume()
        // Loading starts only when this fragment is the top one, so a covered fragment does not
        // refetch.
        if (isFragmentOnTop()) handleVisibilityChange()
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        updateNavigationBar()
        // The no-argument Handler binds to the calling thread's Looper, so run() executes on the
        // main thread here.
        deBouncer = Handler()
        Timber.i( "CaseFragment loaded")
        etSearchView.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Debounce typing; run() performs the search after the delay
                deBouncer?.removeCallbacks(this@CaseFragment)
                // Each keystroke cancels the previous post. For example, quickly typing "ABCDE"
                // leads to a single run() 400 ms after the last key.
                deBouncer?.postDelayed(this@CaseFragment, 400)
            }
        })

        // The keyboard search action searches at once with type 1 and hides the keyboard.
        // Returning true consumes only that action.
        etSearchView.setOnEditorActionListener({ _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                Timber.i( "Recent Cases Search IME_ACTION_SEARCH : ")
                searchCaseFromUI(etSearchView.text.toString(), 1)
                Utility.hideKeyboard(etSearchView)
                return@setOnEditorActionListener true
            }
            false
        })

        fabCreateCase.setOnClickListener { v ->
            Timber.i("Create case button clicked %s", getActivity().toString())
            if (getActivity() is MainActivity) {
                Timber.i( "add case fragment..")

                AnalyticsUtil.getInstance().logEvent(context, "Support_Create_New_Case", null)
                val bundle = Bundle()
                // Fixed SITE_ID and SITE_Name values are handed to the new-case fragment.
                bundle.putLong("SITE_ID", -1)
                bundle.putString("SITE_Name", "NA")
                val fragment = AddCaseFragment.newInstance()
                fragment.arguments = bundle
                (getActivity() as MainActivity).addFragment(fragment, true, true, MainActivity.Tab.SUPPORT)
                Timber.i( "Create system process started")
            }
        }
    }

    // Entry point posted by deBouncer, which calls searchCaseFromUI with type 0 for the debounced
    // path.
    override fun run() {
       searchCaseFromUI(etSearchView.text.toString().trim(), 0)
    }

    // Shared by the debounce and the keyboard action. A non-empty query either searches or shows
    // the length hint, and an empty query restores the recent cases.
    fun searchCaseFromUI(s: String, type : Int) {
        s?.trim()?.let {
            if (it.isNotEmpty()) {
                Timber.i("Recent Cases Search string : %s", s)

                // Elvis binds tighter than >, so this reads (length ?: 0) > 4. For example, "ABCD"
                // shows the hint, while "ABCDE" searches.
                if (s.trim().length?: 0 > 4) {
                    tvSearchCharLimit.visibility = View.GONE
                    searchCaseDetails(s.trim())
                } else {
                    tvSearchCharLimit.visibility = View.VISIBLE
                    // The hint turns red for a keyboard search (type 1) and black for the
                    // debounced path (type 0).
                    if (type == 1){
                        tvSearchCharLimit.setTextColor(Color.RED)
                    }else
                    tvSearchCharLimit.setTextColor(Color.BLACK)
                }
            } else {
                // With the query cleared, the results header and indicator are hidden before the
                // recent cases are restored.
                tvSearchResults?.visibility = View.GONE
                showSearchIndicator(false)
                if (dataSet?.size == 0) {
                    showErrorUI(true)
                    return
                }
                showErrorUI(false)
                // Switches the attached adapter back to recent-case mode with the saved dataSet.
                val adapter = rvCasesList?.adapter as CaseListAdapter
                adapter.updateDataSet(CaseListAdapter.TYPE_RECENT_CASES, dataSet)
            }
        }
    }

    // Sets the toolbar title, and the back icon calls the activity's onBackPressed.
    fun updateNavigationBar() {
        val enToolbar: EnToolbar = tbCases
        val str = getString(R.string.support_cases)
        enToolbar.addHeaderTitles(str)
        enToolbar.setNavigationIcon(R.drawable.ic_back)
        enToolbar.setNavigationOnClickListener(View.OnClickListener {
            activity?.onBackPressed()
        })
    }

    private fun showSearchView(show: Boolean) {
        // Hidden on null responses and on-screen errors, and re-shown by any non-null recent-case
        // response.
        etSearchView?.visibility = if (show) View.VISIBLE else View.GONE
    }

    companion object {
        /**
         * Creates the fragment without arguments, since none are read.
         */
        fun newInstance(): CaseFragment {
            return CaseFragment()
        }
    }
}
